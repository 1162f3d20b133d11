package com.mivetix.mod.modmenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Lightweight subsequence-based fuzzy scorer for Hero Mod Menu search.
 *
 * <p>Scoring boosts matches that:
 *
 * <ul>
 *   <li>Equal the target exactly (highest)
 *   <li>Match a prefix of the target (next)
 *   <li>Appear as a contiguous substring (next)
 *   <li>Match a subsequence with adjacent matched characters
 *   <li>Match at word boundaries (space, underscore, dash, dot, slash)
 * </ul>
 *
 * <p>Caller may pass {@code null} or empty queries to short-circuit to a zero score; this lets the
 * caller substitute its own "show all" behavior without ambiguity.
 */
public final class FuzzyMatch {

  /** Sentinel returned by {@link #score(String, String)} when there is no match. */
  public static final int NO_MATCH = -1;

  /**
   * Exact always outranks prefix, which scores at most 5000 + 199 = 5199.
   */
  private static final int SCORE_EXACT = 10_000;
  private static final int SCORE_PREFIX = 5_000;
  private static final int SCORE_SUBSTRING = 2_000;
  private static final int SCORE_WORD_START = 150;
  private static final int SCORE_CONSECUTIVE = 100;
  private static final int SCORE_BASE = 20;

  private FuzzyMatch() {}

  /**
   * Scores {@code query} against {@code target}. Higher values indicate a better match.
   *
   * @return {@link #NO_MATCH} (&lt; 0) if no match, otherwise a non-negative score
   */
  public static int score(String query, String target) {
    // An empty query scores 0, which counts as a match, so matches() is true for any target.
    if (query == null || query.isEmpty()) return 0;
    if (target == null || target.isEmpty()) return NO_MATCH;

    // Matching ignores case.
    String q = query.toLowerCase();
    String t = target.toLowerCase();

    if (t.equals(q)) return SCORE_EXACT;
    // Shorter targets rank higher; e.g. "zo" on "zoom" gives 5000 + (200 - 4) = 5196.
    if (t.startsWith(q)) return SCORE_PREFIX + Math.max(0, 200 - t.length());

    int idx = t.indexOf(q);
    if (idx >= 0) {
      // Earlier, tighter substrings rank higher; e.g. "oom" in "zoom" gives 2000 + (200 - 1) - 1 =
      // 2198.
      return SCORE_SUBSTRING + Math.max(0, 200 - idx) - Math.min(200, t.length() - q.length());
    }

    return subsequenceScore(q, t);
  }

  private static int subsequenceScore(String q, String t) {
    int total = 0;
    int qi = 0;
    // Starts at -2 so a first match at index 0 gets no consecutive bonus (0 != -1).
    int lastMatch = -2;
    // Greedy: each query char takes its earliest remaining match, which may not be the
    // highest-scoring alignment.
    for (int ti = 0; ti < t.length() && qi < q.length(); ti++) {
      char tc = t.charAt(ti);
      if (tc == q.charAt(qi)) {
        total += SCORE_BASE;
        if (ti == lastMatch + 1) total += SCORE_CONSECUTIVE;
        // E.g. "fb" on "full_bright": f at 0 scores 20 + 150, b after '_' scores 20 + 150, total
        // 340.
        if (ti == 0 || isWordBoundary(t.charAt(ti - 1))) total += SCORE_WORD_START;
        lastMatch = ti;
        qi++;
      }
    }
    return qi == q.length() ? total : NO_MATCH;
  }

  private static boolean isWordBoundary(char c) {
    return c == ' ' || c == '_' || c == '-' || c == '.' || c == '/';
  }

  /** Returns true if the query matches at all (any non-negative score). */
  public static boolean matches(String query, String target) {
    return score(query, target) != NO_MATCH;
  }

  /**
   * Filters {@code items} by the highest score across the supplied field extractors. Items with no
   * match in any field are dropped. Stable: ties preserve caller order.
   */
  public static <T> List<T> filter(
      String query,
      List<T> items,
      List<Function<T, String>> extractors) {
    if (items == null || items.isEmpty()) return List.of();
    // A blank query returns every item in original order, unscored.
    if (query == null || query.isBlank()) return List.copyOf(items);

    List<Scored<T>> scored = new ArrayList<>(items.size());
    for (T item : items) {
      int best = NO_MATCH;
      for (Function<T, String> extractor : extractors) {
        // Null extractors are skipped. A null or empty field scores NO_MATCH.
        if (extractor == null) continue;
        int s = score(query, extractor.apply(item));
        if (s > best) best = s;
      }
      if (best != NO_MATCH) scored.add(new Scored<>(item, best));
    }
    // List.sort is stable, so equal scores keep input order.
    scored.sort(Comparator.comparingInt((Scored<T> s) -> s.score).reversed());

    List<T> result = new ArrayList<>(scored.size());
    for (Scored<T> s : scored) result.add(s.item);
    return result;
  }

  private static final class Scored<T> {
    final T item;
    final int score;

    Scored(T item, int score) {
      this.item = item;
      this.score = score;
    }
  }
}
