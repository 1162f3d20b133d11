/*
 * Keeps every listener registration in one list ordered by priority, so dispatch is a single pass
 * that filters by event type with isInstance. register finds the insertion point under the
 * instance lock; post walks a copy-on-write snapshot without locking, so listeners registered or
 * removed during a post do not affect that post. Cancellation is checked before each listener.
 */
package com.mivetix.core.event;

import com.mivetix.api.event.Event;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.event.EventPriority;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Synchronous event bus. A posted event goes to every listener registered for its class or a
 * supertype of it, HIGHEST priority first and, within one priority, in registration order.
 * Once a listener cancels the event, the remaining listeners are skipped. A listener that throws
 * is logged and the others still run.
 */
public class EventBusImpl implements EventBus {

    private static final Logger log = LoggerFactory.getLogger(EventBusImpl.class);

    /** One registration; the list below is kept sorted by priority, so posting never sorts. */
    private record Subscription(Class<?> eventType, EventPriority priority, Consumer<?> listener) {
    }

    /**
     * Copy-on-write: dispatch iterates the list as it was when the post began.
     */
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    /**
     * Registers {@code listener} for events of {@code eventType} (and its subtypes) at
     * {@code priority}.
     */
    @Override
    public synchronized <T extends Event> void register(Class<T> eventType, EventPriority priority, Consumer<T> listener) {
        Subscription added = new Subscription(Objects.requireNonNull(eventType, "eventType"),
                Objects.requireNonNull(priority, "priority"), Objects.requireNonNull(listener, "listener"));
        // Insert after every listener of the same or a higher priority.
        int at = 0;
        // compareTo follows the enum's declaration order. With [HIGH, NORMAL, LOW], a new NORMAL
        // stops at LOW and lands after the existing NORMAL, which keeps registration order within
        // a priority.
        while (at < subscriptions.size() && subscriptions.get(at).priority().compareTo(priority) <= 0) {
            at++;
        }
        subscriptions.add(at, added);
        log.debug("Registered {} listener for {}", priority, eventType.getSimpleName());
    }

    /**
     * Registers {@code listener} at {@link EventPriority#NORMAL}.
     */
    @Override
    public <T extends Event> void register(Class<T> eventType, Consumer<T> listener) {
        register(eventType, EventPriority.NORMAL, listener);
    }

    /**
     * Removes every registration of {@code listener} for {@code eventType}.
     */
    @Override
    public synchronized <T extends Event> void unregister(Class<T> eventType, Consumer<T> listener) {
        // The event class is compared with ==, so naming a subtype does not remove a registration
        // made for its supertype; lambdas compare by identity, so the instance passed to register
        // must be passed here.
        subscriptions.removeIf(s -> s.eventType() == eventType && s.listener().equals(listener));
    }

    /**
     * Delivers {@code event} to its listeners, all priorities in order.
     *
     * @return the same event, which a listener may have cancelled
     */
    @Override
    public <T extends Event> T post(T event) {
        return dispatch(event, null);
    }

    /**
     * Delivers {@code event} only to the listeners registered at {@code priority}.
     *
     * @return the same event, which a listener may have cancelled
     */
    @Override
    public <T extends Event> T post(T event, EventPriority priority) {
        return dispatch(event, Objects.requireNonNull(priority, "priority"));
    }

    /**
     * Removes every listener.
     */
    @Override
    public synchronized void clear() {
        subscriptions.clear();
    }

    /**
     * Returns the number of registrations across all event types.
     */
    @Override
    public int listenerCount() {
        // Counts registrations, so a listener registered twice counts twice.
        return subscriptions.size();
    }

    @SuppressWarnings("unchecked")
    private <T extends Event> T dispatch(T event, EventPriority only) {
        Objects.requireNonNull(event, "event");
        for (Subscription s : subscriptions) {
            // Checked before every listener, so an event already cancelled when posted reaches no
            // one.
            if (event.isCancelled()) {
                break;
            }
            // isInstance lets a listener for a supertype receive subtypes; priorities are enum
            // constants, so == is enough.
            if ((only == null || s.priority() == only) && s.eventType().isInstance(event)) {
                try {
                    ((Consumer<T>) s.listener()).accept(event);
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught; an Error propagates and ends the dispatch.
                    log.error("Listener for {} failed", event.getClass().getSimpleName(), e);
                }
            }
        }
        return event;
    }
}
