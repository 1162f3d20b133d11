package com.mivetix.mod.session;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline feed of session events.
 *
 * A simple, thread-safe, bounded, newest-first list of session events.
 *
 * Storage is capped at {@link #MAX_EVENTS} entries; older events are
 * dropped from the tail.
 */
public final class SessionTimeline {

    /**
     * Trim bound for record(): after each insert the list holds at most this many entries, and the
     * newest are the ones kept.
     */
    public static final int MAX_EVENTS = 200;

    /**
     * Volatile so the unlocked first read in get() never sees a partly built instance.
     */
    private static volatile SessionTimeline instance;

    /** A single immutable timeline event. */
    public record Event(long timestampMs, String category, String message) {
        /**
         * A null category becomes "info" and a null message becomes "", so the accessors never
         * return null.
         */
        public Event {
            category = category == null ? "info" : category;
            message = message == null ? "" : message;
        }

        /** Wall-clock time as HH:mm:ss. */
        public String clockTime() {
            // No time-zone offset is applied, so this is the UTC time of day; e.g. 3,723,000 ms is
            // 3723 s, shown as 01:02:03.
            long secs = timestampMs / 1000;
            long h = (secs / 3600) % 24;
            long m = (secs / 60) % 60;
            long s = secs % 60;
            return String.format("%02d:%02d:%02d", h, m, s);
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final long sessionStartMs = System.currentTimeMillis();

    public static SessionTimeline get() {
        SessionTimeline i = instance;
        if (i == null) {
            synchronized (SessionTimeline.class) {
                i = instance;
                if (i == null) {
                    instance = i = new SessionTimeline();
                }
            }
        }
        return i;
    }

    /** Record an event stamped at the current wall-clock time, newest-first. */
    public void record(String category, String message) {
        record(System.currentTimeMillis(), category, message);
    }

    /** Record an event with an explicit timestamp. */
    public void record(long timestampMs, String category, String message) {
        synchronized (events) {
            // Index 0 keeps the list newest-first; the tail is trimmed under the same lock, so
            // readers never see more than MAX_EVENTS entries.
            events.add(0, new Event(timestampMs, category, message));
            while (events.size() > MAX_EVENTS) {
                events.remove(events.size() - 1);
            }
        }
    }

    /** Snapshot of all events, newest first. Never null. */
    public List<Event> events() {
        synchronized (events) {
            return List.copyOf(events);
        }
    }

    /** The newest {@code count} events (newest first). */
    public List<Event> recent(int count) {
        synchronized (events) {
            // A zero or negative count yields an empty list instead of reaching subList.
            if (count <= 0 || events.isEmpty()) return List.of();
            int n = Math.min(count, events.size());
            return List.copyOf(events.subList(0, n));
        }
    }

    public int size() {
        synchronized (events) {
            return events.size();
        }
    }

    /** Drop every recorded event. */
    public void clear() {
        synchronized (events) {
            events.clear();
        }
    }

    /** Wall-clock instant the timeline was created (session start). */
    public long sessionStartMs() { return sessionStartMs; }
}
