package com.mivetix.mod.modmenu;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Tracks per-feature usage signals (recently-toggled + user-pinned favorites) inside Hero Mod
 * Menu. Persisted via {@link FeatureRegistry}'s shared value store.
 *
 * <p>Errors: load and save failures are logged as warnings instead of being thrown.
 */
public final class FeatureUsageTracker {

  private static final Logger log = LoggerFactory.getLogger(FeatureUsageTracker.class);

  /**
   * Cap applied both when recording and when loading.
   */
  private static final int MAX_RECENT = 12;
  private static final String KEY_RECENT = "usage.recent";
  private static final String KEY_FAVORITES = "usage.favorites";
  /**
   * Ids containing '|' would be split into separate ids when loaded.
   */
  private static final String SEPARATOR = "|";

  /**
   * volatile for the double-checked locking in get().
   */
  private static volatile FeatureUsageTracker instance;

  private final List<String> recent = new ArrayList<>();
  private final Set<String> favorites = new LinkedHashSet<>();

  public static FeatureUsageTracker get() {
    FeatureUsageTracker local = instance;
    if (local == null) {
      synchronized (FeatureUsageTracker.class) {
        local = instance;
        if (local == null) {
          // State is loaded once, on first access, while holding the class lock.
          instance = local = new FeatureUsageTracker();
          local.load();
        }
      }
    }
    return local;
  }

  /** Records that a feature was toggled. Most-recent at index 0. */
  public synchronized void recordToggle(String featureId) {
    if (featureId == null || featureId.isBlank()) return;
    // Remove then insert at 0, so a repeated id moves to the front instead of duplicating.
    recent.remove(featureId);
    recent.add(0, featureId);
    while (recent.size() > MAX_RECENT) recent.remove(recent.size() - 1);
  }

  /** Returns an immutable snapshot of recently-toggled feature ids, newest first. */
  public synchronized List<String> recent() {
    // Copies so callers can't modify the internal list or observe later changes.
    return List.copyOf(recent);
  }

  /** Returns an immutable snapshot of pinned feature ids, in insertion order. */
  public synchronized List<String> favorites() {
    return List.copyOf(favorites);
  }

  /** True if {@code featureId} is currently pinned. */
  public synchronized boolean isFavorite(String featureId) {
    return featureId != null && favorites.contains(featureId);
  }

  /** Toggles favorite state and returns the new state. */
  public synchronized boolean toggleFavorite(String featureId) {
    if (featureId == null || featureId.isBlank()) return false;
    // remove() returns false only if the id wasn't pinned, so it is added. A pinned id is unpinned
    // and false is returned.
    if (!favorites.remove(featureId)) favorites.add(featureId);
    return favorites.contains(featureId);
  }

  /** Clears the recently-toggled list. */
  public synchronized void clearRecent() {
    recent.clear();
  }

  /** Clears all favorites. */
  public synchronized void clearFavorites() {
    favorites.clear();
  }

  /**
   * Replaces in-memory state with stored values; blank entries are dropped.
   */
  public synchronized void load() {
    try {
      String recentRaw = FeatureRegistry.getValue(KEY_RECENT, null);
      recent.clear();
      if (recentRaw != null && !recentRaw.isEmpty()) {
        // Pattern.quote is needed because '|' is regex alternation in split.
        for (String id : recentRaw.split(Pattern.quote(SEPARATOR))) {
          String trimmed = id.trim();
          // Duplicates and entries beyond MAX_RECENT are dropped, keeping the earliest (newest)
          // ones.
          if (!trimmed.isEmpty() && !recent.contains(trimmed) && recent.size() < MAX_RECENT) {
            recent.add(trimmed);
          }
        }
      }
      String favRaw = FeatureRegistry.getValue(KEY_FAVORITES, null);
      favorites.clear();
      if (favRaw != null && !favRaw.isEmpty()) {
        for (String id : favRaw.split(Pattern.quote(SEPARATOR))) {
          String trimmed = id.trim();
          if (!trimmed.isEmpty()) favorites.add(trimmed);
        }
      }
    } catch (Throwable t) {
      // A failure partway through can leave recent loaded and favorites cleared or partial.
      log.warn("Failed to load feature usage state: {}", t.toString());
    }
  }

  /**
   * Mutators never persist anything; state is written only when save() is called.
   */
  public synchronized void save() {
    try {
      FeatureRegistry.setValue(KEY_RECENT, String.join(SEPARATOR, recent));
      FeatureRegistry.setValue(KEY_FAVORITES, String.join(SEPARATOR, favorites));
    } catch (Throwable t) {
      log.warn("Failed to persist feature usage state: {}", t.toString());
    }
  }

  /** Removes every recently-toggled id and favorite. Convenience for "clear history" actions. */
  public synchronized void reset() {
    clearRecent();
    clearFavorites();
    Collections.emptyList();
  }
}
