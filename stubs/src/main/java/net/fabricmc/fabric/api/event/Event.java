// Stand-in for the loader API's event: it keeps its listeners, and invoker() calls them all.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public abstract class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final Function<List<T>, T> combiner;

    protected Event(Function<List<T>, T> combiner) { this.combiner = combiner; }

    /** An event whose invoker is built by the combiner from the listeners registered so far. */
    public static <T> Event<T> create(Function<List<T>, T> combiner) {
        return new Event<T>(combiner) {};
    }

    public void register(T listener) { listeners.add(listener); }

    public List<T> listeners() { return List.copyOf(listeners); }

    /** One listener that calls every registered listener. */
    public T invoker() { return combiner.apply(List.copyOf(listeners)); }
}
