/*
 * Keeps one process-wide registry of widgets, plus edit-mode and grid settings, in static fields,
 * so every caller shares the same state. Widgets are immutable records, so moving or resizing one
 * means removing it by id and adding a replacement. Readers get a snapshot from getWidgets that
 * later additions or removals do not affect.
 */
package com.mivetix.mod.ui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WidgetManager {
    private static final Logger log = LoggerFactory.getLogger(WidgetManager.class);
    private static final CopyOnWriteArrayList<Widget> widgets = new CopyOnWriteArrayList<>();
    private static boolean editing = false;
    private static boolean snapToGrid = false;
    private static boolean showGrid = false;
    private static int gridSize = 10;

    public record Widget(String id, String name, int x, int y, int width, int height,
                         boolean visible, boolean locked) {}

    public static void addWidget(Widget widget) {
        widgets.add(widget);
        log.info("Widget added: {}", widget.name());
    }

    public static void removeWidget(String id) {
        // Drops every widget whose id matches, so all duplicates added under one id go at once; an
        // unknown id removes nothing but is still logged.
        widgets.removeIf(w -> w.id().equals(id));
        log.info("Widget removed: {}", id);
    }

    public static List<Widget> getWidgets() { return List.copyOf(widgets); }
    public static boolean isEditing() { return editing; }
    public static void setEditing(boolean e) { editing = e; }
    public static boolean isSnapToGrid() { return snapToGrid; }
    public static void setSnapToGrid(boolean s) { snapToGrid = s; }
    public static boolean isShowGrid() { return showGrid; }
    public static void setShowGrid(boolean s) { showGrid = s; }
    public static int getGridSize() { return gridSize; }
    /**
     * Clamps the size into 5..50: 3 becomes 5, 80 becomes 50 and 20 stays 20.
     */
    public static void setGridSize(int s) { gridSize = Math.max(5, Math.min(50, s)); }
}
