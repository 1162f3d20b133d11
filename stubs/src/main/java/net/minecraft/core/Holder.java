// Stand-in for the game's registry holder: a value with its registry key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(Holder<T> other) {
        return other != null && (other == this || unwrapKey().isPresent() && unwrapKey().equals(other.unwrapKey()));
    }

    /** A holder of this value under the id "namespace:path". */
    static <T> Holder<T> direct(T value, String id) {
        // This holder carries a registry key, unlike the game's Holder.direct, whose unwrapKey is
        // empty.
        ResourceKey<T> key = ResourceKey.create(id);
        return new Holder<>() {
            @Override
            public T value() { return value; }

            @Override
            public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

            @Override
            public String toString() { return "Holder[" + key.identifier() + "]"; }
        };
    }
}
