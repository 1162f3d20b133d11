package com.mivetix.api.ui;

import java.util.Collection;

/**
 * Screen interface for UI overlays.
 */
public interface Screen {
    
    /**
     * Gets the screen ID.
     */
    String id();
    
    /**
     * Initializes the screen.
     */
    void init(int width, int height);
    
    /**
     * Renders the screen.
     */
    void render(DrawingContext context, float delta);
    
    /**
     * Handles tick updates.
     */
    void tick();
    
    /**
     * Called when the screen is shown.
     */
    void onShow();
    
    /**
     * Called when the screen is hidden.
     */
    void onHide();
    
    /**
     * Called when the window is resized.
     */
    void onResize(int width, int height);
    
    /**
     * Closes this screen.
     */
    void close();
    
    /**
     * Checks if this screen is open.
     */
    boolean isOpen();
    
    /**
     * Gets all components on this screen.
     */
    Collection<Component> components();
    
    /**
     * Finds a component by ID.
     */
    <T extends Component> T find(String id);
    
    /**
     * Adds a component to this screen.
     */
    void add(Component component);
    
    /**
     * Removes a component from this screen.
     */
    void remove(String id);
    
    /**
     * Clears all components.
     */
    void clear();
}
