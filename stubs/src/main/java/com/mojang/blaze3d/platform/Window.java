// Stand-in for the game client's window: only its size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** The stand-in draws at scale 1, so the GUI size is the window size. */
    public int getGuiScaledWidth() { return width; }

    public int getGuiScaledHeight() { return height; }
}
