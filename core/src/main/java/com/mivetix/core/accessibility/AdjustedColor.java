package com.mivetix.core.accessibility;

/**
 * An RGB colour after adjustment, each channel 0..255.
 *
 * @param r red
 * @param g green
 * @param b blue
 */
public record AdjustedColor(int r, int g, int b) {
}
