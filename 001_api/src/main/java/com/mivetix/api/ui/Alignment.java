package com.mivetix.api.ui;

/**
 * Alignment options for components and layouts.
 */
public enum Alignment {
    /**
     * Listed row by row, left to right within each row.
     */
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    CENTER_LEFT, CENTER, CENTER_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
