package com.mivetix.api.ui;

import java.util.Set;

/**
 * Theme interface for UI styling.
 */
public interface Theme {
    
    /**
     * Gets the theme ID.
     */
    String id();
    
    /**
     * Gets the theme name.
     */
    String name();
    
    /**
     * Gets a color value.
     */
    int color(String key);
    
    /**
     * Gets a color value or default.
     */
    int color(String key, int defaultValue);
    
    /**
     * Gets a spacing value.
     */
    int spacing(String key);
    
    /**
     * Gets a spacing value or default.
     */
    int spacing(String key, int defaultValue);
    
    /**
     * Gets an opacity value.
     */
    float opacity(String key);
    
    /**
     * Gets all keys.
     */
    Set<String> keys();
    
    /**
     * Gets the parent theme, if any.
     */
    Theme parent();
    
    /**
     * Creates a derived theme.
     */
    Theme derive(String id, String name);
}
