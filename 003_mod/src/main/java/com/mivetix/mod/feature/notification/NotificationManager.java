/*
 * Keeps a process-wide, newest-first history of notifications capped at 200, along with which of
 * them have been read, and mirrors each new one to a short-lived toast list and a replaceable
 * toast sink. Every public entry point that adds a notification goes through notify(). notify()
 * stores the entry, prunes stale read marks, then runs the toast path if it is enabled, and
 * finally logs. History and read state share the lock on the notifications list, while toasts live
 * in a separate static copy-on-write list that needs no lock.
 */
package com.mivetix.mod.feature.notification;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class NotificationManager {

    private static final Logger log = LoggerFactory.getLogger(NotificationManager.class);

    private static final int MAX_NOTIFICATIONS = 200;

    public enum NotificationType {
        INFO, SUCCESS, WARNING, ERROR
    }

    public record Notification(String title, String message, NotificationType type, long timestamp) {}

    /**
     * Lazily created singleton using double-checked locking; the volatile field makes the fully
     * built instance visible to other threads.
     */
    private static volatile NotificationManager instance;

    public static NotificationManager get() {
        NotificationManager local = instance;
        if (local == null) {
            synchronized (NotificationManager.class) {
                local = instance;
                if (local == null) {
                    instance = local = new NotificationManager();
                }
            }
        }
        return local;
    }

    private final List<Notification> notifications = new ArrayList<>();
    /**
     * Read state is keyed by object identity rather than record equality, so two notifications
     * with equal fields are marked read independently. It is guarded by the same lock as the
     * history.
     */
    private final Set<Notification> readNotifications =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * The default sink shows the message as the client's overlay message. setToastSink(null)
     * restores this default.
     */
    private volatile java.util.function.Consumer<String> toastSink = NotificationManager::showMinecraftOverlay;
    private volatile boolean toastEnabled = true;

    public void notify(String title, String message, NotificationType type) {
        // A null type becomes INFO, and a null title or message becomes "", so stored records
        // never hold nulls.
        NotificationType resolved = type != null ? type : NotificationType.INFO;
        Notification notification = new Notification(
                title == null ? "" : title,
                message == null ? "" : message,
                resolved,
                System.currentTimeMillis());
        synchronized (notifications) {
            // Inserting at index 0 keeps the newest first. When the 201st entry arrives, the last
            // (oldest) one is dropped.
            notifications.add(0, notification);
            if (notifications.size() > MAX_NOTIFICATIONS) {
                notifications.remove(notifications.size() - 1);
            }
            // Drops read marks for entries no longer in the history, so the read set stays a
            // subset of it.
            readNotifications.retainAll(notifications);
        }
        if (toastEnabled) {
            // The toast list and the sink both get the message; an exception from the sink is
            // swallowed so logging still happens.
            addToast(notification.message(), toastType(resolved));
            try {
                toastSink.accept(notification.message());
            } catch (Throwable ignored) {
            }
        }
        log.info("[{}] {}: {}", resolved, notification.title(), notification.message());
    }

    public void notify(String message, NotificationType type) {
        NotificationType resolved = type != null ? type : NotificationType.INFO;
        // The title is the type's constant name, so a null type gives title "INFO".
        notify(resolved.name(), message, resolved);
    }

    public List<Notification> getRecent(int count) {
        synchronized (notifications) {
            // A non-positive count gives an empty list, and a count above the size returns
            // everything: asking for 5 of 3 returns 3.
            if (count <= 0 || notifications.isEmpty()) return List.of();
            return List.copyOf(notifications.subList(0, Math.min(count, notifications.size())));
        }
    }

    public List<Notification> getNotifications() {
        synchronized (notifications) {
            return List.copyOf(notifications);
        }
    }
    public void clear() {
        synchronized (notifications) {
            notifications.clear();
            readNotifications.clear();
        }
        // Toasts are static and unguarded by the history lock, so they are cleared outside it.
        activeToasts.clear();
    }

    public void markRead(Notification notification) {
        if (notification == null) return;
        synchronized (notifications) {
            // Only notifications still in the history, by identity, can be marked, which keeps the
            // read set a subset of it.
            if (containsIdentity(notification)) readNotifications.add(notification);
        }
    }

    public void markUnread(Notification notification) {
        if (notification == null) return;
        synchronized (notifications) {
            readNotifications.removeIf(n -> n == notification);
        }
    }

    /**
     * Returns false after clearing a read mark. Otherwise it marks the notification if it is still
     * in the history and returns true.
     */
    public boolean toggleRead(Notification notification) {
        if (notification == null) return false;
        synchronized (notifications) {
            if (isReadLocked(notification)) {
                readNotifications.removeIf(n -> n == notification);
                return false;
            }
            if (containsIdentity(notification)) readNotifications.add(notification);
            return true;
        }
    }
    public void markAllRead() {
        synchronized (notifications) {
            readNotifications.addAll(notifications);
        }
    }

    public boolean isRead(Notification notification) {
        if (notification == null) return false;
        synchronized (notifications) {
            return isReadLocked(notification);
        }
    }

    public int unreadCount() {
        synchronized (notifications) {
            return (int) notifications.stream().filter(n -> !readNotifications.contains(n)).count();
        }
    }

    public int readCount() {
        synchronized (notifications) {
            return (int) notifications.stream().filter(readNotifications::contains).count();
        }
    }

    public List<Notification> getUnread() {
        synchronized (notifications) {
            return notifications.stream().filter(n -> !readNotifications.contains(n)).toList();
        }
    }

    public List<Notification> byType(NotificationType type) {
        // A null type means no filter and returns the whole history.
        if (type == null) return getNotifications();
        synchronized (notifications) {
            return notifications.stream().filter(n -> n.type() == type).toList();
        }
    }

    /**
     * Compares with == rather than list.contains (which uses equals) to match the identity-based
     * read set. Callers must hold the notifications lock.
     */
    private boolean containsIdentity(Notification notification) {
        for (Notification n : notifications) {
            if (n == notification) return true;
        }
        return false;
    }

    /**
     * Callers must hold the notifications lock.
     */
    private boolean isReadLocked(Notification notification) {
        return readNotifications.contains(notification);
    }

    public int size() {
        synchronized (notifications) {
            return notifications.size();
        }
    }

    public void setToastSink(java.util.function.Consumer<String> sink) {
        this.toastSink = sink != null ? sink : NotificationManager::showMinecraftOverlay;
    }

    public void setToastEnabled(boolean enabled) {
        this.toastEnabled = enabled;
        log.info("Toast pipeline {}", enabled ? "enabled" : "disabled");
    }

    public boolean isToastEnabled() {
        return toastEnabled;
    }

    public static void info(String message) {
        get().notify("Info", message, NotificationType.INFO);
    }

    public static void success(String message) {
        get().notify("Success", message, NotificationType.SUCCESS);
    }
    public static void warning(String message) {
        get().notify("Warning", message, NotificationType.WARNING);
    }

    public static void error(String message) {
        get().notify("Error", message, NotificationType.ERROR);
    }
    /**
     * getProgress is the fraction of the 3000 ms lifetime elapsed, so 1500 ms gives 0.5; isExpired
     * turns true once more than 3000 ms have passed. getColor maps the type string to an ARGB
     * colour, and unknown types get the default.
     */
    public record Toast(String message, String type, long startTime) {
        public float getProgress() {
            return (System.currentTimeMillis() - startTime) / (float) (TOAST_DURATION_MS);
        }
        public boolean isExpired() {
            return System.currentTimeMillis() - startTime > TOAST_DURATION_MS;
        }
        public int getColor() {
            return switch (type) {
                case "success" -> 0xFF22C55E;
                case "warning" -> 0xFFFBBF24;
                case "error" -> 0xFFEF4444;
                default -> 0xFF6C5CE7;
            };
        }
    }

    private static final List<Toast> activeToasts = new CopyOnWriteArrayList<>();
    private static final int MAX_TOASTS = 3;
    private static final int TOAST_DURATION_MS = 3000;

    /**
     * The type string is used as the title and is also mapped to the enum, so "warn" gives title
     * "warn" with type WARNING.
     */
    public static void addNotification(String message, String type) {
        get().notify(type, message, mapType(type));
    }

    public static void addToast(String message, String type) {
        // Evicts the oldest toast when 3 are already active, so at most 3 are ever held.
        if (activeToasts.size() >= MAX_TOASTS) {
            activeToasts.remove(0);
        }
        activeToasts.add(new Toast(message, type, System.currentTimeMillis()));
    }
    public static java.util.List<Toast> getActiveToasts() {
        // Expired toasts are removed only when this is called, and the caller gets an immutable
        // snapshot.
        activeToasts.removeIf(Toast::isExpired);
        return java.util.List.copyOf(activeToasts);
    }

    private static NotificationType mapType(String type) {
        if (type == null) return NotificationType.INFO;
        // Matching ignores case, and "warn" is accepted as an alias; anything unrecognised is
        // INFO.
        return switch (type.toLowerCase()) {
            case "success" -> NotificationType.SUCCESS;
            case "warning", "warn" -> NotificationType.WARNING;
            case "error" -> NotificationType.ERROR;
            default -> NotificationType.INFO;
        };
    }

    private static String toastType(NotificationType type) {
        return switch (type) {
            case SUCCESS -> "success";
            case WARNING -> "warning";
            case ERROR -> "error";
            default -> "info";
        };
    }

    /**
     * Looks up the client, its public gui field and the chat component factory by reflection. Any
     * failure, such as running without the client classes, is silently ignored.
     */
    private static void showMinecraftOverlay(String message) {
        try {
            Object mc = Class.forName("net.minecraft.client.Minecraft")
                    .getMethod("getInstance").invoke(null);
            if (mc == null) return;
            Object gui = mc.getClass().getField("gui").get(mc);
            if (gui == null) return;

            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            Object component = componentClass.getMethod("literal", String.class).invoke(null, message);
            gui.getClass().getMethod("setOverlayMessage", componentClass, boolean.class)
                    .invoke(gui, component, false);
        } catch (Throwable ignored) {
        }
    }
}
