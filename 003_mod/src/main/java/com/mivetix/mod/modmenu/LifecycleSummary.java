/*
 * Tallies every registered feature by its normalised lifecycle into an immutable Counts snapshot
 * that callers query by lifecycle. Counting and lookup both use the same key(), so "Beta", " beta
 * " and "beta" share one bucket.
 */
package com.mivetix.mod.modmenu;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Counts the registered features by lifecycle, for the compatibility badge. */
public final class LifecycleSummary {

    private LifecycleSummary() {}

    /** Feature totals per lifecycle. A feature without one counts under null. */
    public static final class Counts {
        private final int total;
        private final Map<String, Integer> byLifecycle;

        Counts(int total, Map<String, Integer> byLifecycle) {
            this.total = total;
            // The copy makes the snapshot unmodifiable, so later changes to the map passed in do
            // not show through.
            this.byLifecycle = Map.copyOf(byLifecycle);
        }

        public int total() {
            return total;
        }

        /** Features with this lifecycle (case-insensitive); null asks for those without one. */
        public int countFor(String lifecycle) {
            return byLifecycle.getOrDefault(key(lifecycle), 0);
        }
    }

    /** Reads every feature from {@link FeatureRegistry} and its {@code FeatureInfo.lifecycle()}. */
    public static Counts fromRegistry() {
        Map<String, Integer> counts = new HashMap<>();
        int total = 0;
        for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
            FeatureRegistry.FeatureInfo info = FeatureRegistry.getInfo(f.id());
            // A feature with no info, a null lifecycle or a blank one all land in the "" bucket.
            // Example: lifecycles "stable", "Stable" and null give {stable=2, ""=1} with total 3.
            counts.merge(key(info == null ? null : info.lifecycle()), 1, Integer::sum);
            total++;
        }
        return new Counts(total, counts);
    }

    private static String key(String lifecycle) {
        // "" stands for "no lifecycle", since Map.copyOf does not take null keys.
        return lifecycle == null ? "" : lifecycle.trim().toLowerCase(Locale.ROOT);
    }
}
