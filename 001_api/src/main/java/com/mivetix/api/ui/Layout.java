package com.mivetix.api.ui;

import java.util.Collection;

/**
 * Layout manager interface.
 * Arranges components within a container.
 */
public interface Layout {
    
    /**
     * Arranges components within bounds.
     */
    void arrange(int x, int y, int width, int height, Component... components);
    
    /**
     * Arranges components within bounds.
     */
    void arrange(int x, int y, int width, int height, Collection<Component> components);
    
    /**
     * Gets the preferred width for the given components.
     */
    int preferredWidth(Component... components);
    
    /**
     * Gets the preferred height for the given components.
     */
    int preferredHeight(Component... components);
}
