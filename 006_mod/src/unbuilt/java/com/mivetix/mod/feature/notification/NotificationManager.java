/*
 * Records notifications of four types and shows each one as a short-lived toast. addNotification
 * stores a newest-first history capped at 100 entries and pushes a toast into a queue capped at
 * three. getActiveToasts prunes toasts older than 3000 ms before returning a snapshot, so expiry
 * happens only when the toasts are read.
 */
package com.mivetix.mod.feature.notification;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-game notification system.
 * Supports info, success, warning, error types with auto-expiring toasts
 * and a notification history.
 */
public class NotificationManager {
    private static final Logger log = LoggerFactory.getLogger(NotificationManager.class);
    private static final CopyOnWriteArrayList<Notification> notifications = new CopyOnWriteArrayList<>();
    private static final int MAX_TOASTS = 3;

    public record Notification(String message, String type, long timestamp) {}

    /** Active toast display */
    public record Toast(String message, String type, long startTime) {
        public float getProgress() {
            long elapsed = System.currentTimeMillis() - startTime;
            // Fraction of the 3000 ms lifetime that has elapsed, not clamped: 1500 ms gives 0.5,
            // and values above 1 occur until the toast is pruned.
            return elapsed / (float) TOAST_DURATION_MS;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() - startTime > TOAST_DURATION_MS;
        }

        public int getColor() {
            // Unknown types, including "info", fall to the default color. A null type throws here
            // and in addNotification's toUpperCase.
            return switch (type) {
                case "success" -> 0xFF22C55E;
                case "warning" -> 0xFFFBBF24;
                case "error" -> 0xFFEF4444;
                default -> 0xFF6C5CE7;
            };
        }
    }

    private static final int TOAST_DURATION_MS = 3000;
    private static final List<Toast> activeToasts = new ArrayList<>();

    // === Quick dispatch ===

    public static void info(String message) {
        addNotification(message, "info");
    }

    public static void success(String message) {
        addNotification(message, "success");
    }

    public static void warning(String message) {
        addNotification(message, "warning");
    }

    public static void error(String message) {
        addNotification(message, "error");
    }

    public static void addNotification(String message, String type) {
        Notification notif = new Notification(message, type, System.currentTimeMillis());
        // Inserted at index 0 so the history stays newest first, which makes removing the last
        // element drop the oldest.
        notifications.add(0, notif);

        // Trim to 100
        if (notifications.size() > 100) {
            notifications.remove(notifications.size() - 1);
        }

        // Add toast
        addToast(message, type);
        log.info("[{}] {}", type.toUpperCase(), message);
    }

    public static void addToast(String message, String type) {
        if (activeToasts.size() >= MAX_TOASTS) {
            // With three toasts already showing, the oldest is evicted so the new one always
            // appears.
            activeToasts.remove(0);
        }
        activeToasts.add(new Toast(message, type, System.currentTimeMillis()));
    }

    public static List<Toast> getActiveToasts() {
        activeToasts.removeIf(Toast::isExpired);
        return List.copyOf(activeToasts);
    }

    public static List<Notification> getNotifications() {
        return List.copyOf(notifications);
    }

    public static void clear() {
        notifications.clear();
        activeToasts.clear();
    }

    public static int size() {
        return notifications.size();
    }
}
