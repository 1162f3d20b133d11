package com.mivetix.api.ui;

/**
 * Drawing context for rendering UI elements.
 */
public interface DrawingContext {
    
    /**
     * Draws a filled rectangle.
     */
    void fillRect(int x, int y, int width, int height, int color);
    
    /**
     * Draws a rectangle outline.
     */
    void drawRect(int x, int y, int width, int height, int color, float lineWidth);
    
    /**
     * Draws a filled rectangle with gradient.
     */
    void fillGradient(int x, int y, int width, int height, int colorTop, int colorBottom);
    
    /**
     * Draws text at position.
     */
    void drawText(String text, int x, int y, int color);
    
    /**
     * Draws text with shadow.
     */
    void drawTextWithShadow(String text, int x, int y, int color);
    
    /**
     * Gets text width.
     */
    int textWidth(String text);
    
    /**
     * Gets font height.
     */
    int fontHeight();
    
    /**
     * Draws a texture.
     */
    void drawTexture(int x, int y, int width, int height, float u, float v, float w, float h);
    
    /**
     * Sets clip region.
     */
    void pushClip(int x, int y, int width, int height);
    
    /**
     * Removes clip region.
     */
    void popClip();
    
    /**
     * Translates drawing position.
     */
    void translate(int dx, int dy);
    
    /**
     * Scales drawing.
     */
    void scale(float scale);
    
    /**
     * Pushes matrix state.
     */
    void pushMatrix();
    
    /**
     * Pops matrix state.
     */
    void popMatrix();
    
    /**
     * Gets a color with alpha.
     */
    int color(float r, float g, float b, float a);
}
