package com.mivetix.api.ui;

/**
 * UI Component interface.
 */
public interface Component {
    
    /**
     * Gets the component ID.
     */
    String id();
    
    /**
     * Renders the component using the draw context.
     */
    void render(DrawingContext context, float delta);
    
    /**
     * Handles mouse click.
     */
    boolean mouseClicked(double mouseX, double mouseY, int button);
    
    /**
     * Handles mouse release.
     */
    boolean mouseReleased(double mouseX, double mouseY, int button);
    
    /**
     * Handles mouse drag.
     */
    boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY);
    
    /**
     * Handles mouse scroll.
     */
    boolean mouseScrolled(double mouseX, double mouseY, double amount);
    
    /**
     * Handles key press.
     */
    boolean keyPressed(int keyCode, int scanCode, int modifiers);
    
    /**
     * Handles key release.
     */
    boolean keyReleased(int keyCode, int scanCode, int modifiers);
    
    /**
     * Handles character input.
     */
    boolean charTyped(char codePoint, int modifiers);
    
    /**
     * Checks if this component is visible.
     */
    boolean isVisible();
    
    /**
     * Sets visibility.
     */
    void setVisible(boolean visible);
    
    /**
     * Checks if this component is enabled.
     */
    boolean isEnabled();
    
    /**
     * Sets enabled state.
     */
    void setEnabled(boolean enabled);
    
    /**
     * Gets the X position.
     */
    int x();
    
    /**
     * Gets the Y position.
     */
    int y();
    
    /**
     * Gets the width.
     */
    int width();
    
    /**
     * Gets the height.
     */
    int height();
    
    /**
     * Sets the bounds.
     */
    void setBounds(int x, int y, int width, int height);
}
