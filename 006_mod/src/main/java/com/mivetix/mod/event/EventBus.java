/*
 * Static publish/subscribe registry that keeps listeners per event class in a shared concurrent
 * map; post hands an event to each listener stored under its exact runtime class, in registration
 * order, and a listener throwing an Exception does not stop the rest.
 */
package com.mivetix.mod.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final Map<Class<?>, CopyOnWriteArrayList<Object>> listeners = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> eventClass, Listener<T> listener) {
        listeners.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>())
            .add(listener);
    }

    public static <T> void unregister(Class<T> eventClass, Listener<T> listener) {
        CopyOnWriteArrayList<Object> list = listeners.get(eventClass);
        if (list != null) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void post(T event) {
        // The lookup uses the exact runtime class, so listeners registered for a supertype or
        // interface never receive events of a subclass.
        CopyOnWriteArrayList<Object> list = listeners.get(event.getClass());
        if (list != null) {
            for (Object l : list) {
                try {
                    ((Listener<T>) l).onEvent(event);
                } catch (Exception ignored) {
                    // Isolate listener failures
                }
            }
        }
    }

    public interface Listener<T> {
        void onEvent(T event);
    }
}
