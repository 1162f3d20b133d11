package com.mivetix.mod.feature.waypoints;

/**
 * Pure render/format helpers for the waypoint HUD, free of Minecraft types.
 *
 * <p>Distance color ladder:
 * <ul>
 *   <li>&lt; 100 m  — green ({@code 0xFF55FF55})</li>
 *   <li>&lt; 500 m  — yellow ({@code 0xFFFFEB57})</li>
 *   <li>otherwise — red ({@code 0xFFFF5555})</li>
 * </ul>
 * The same color is mirrored as a {@code §a}/{@code §e}/{@code §c} legacy code
 * for the string-format path.
 *
 * <p>Dimension tag ladder:
 * <ul>
 *   <li>{@code minecraft:overworld} → "Overworld"</li>
 *   <li>{@code minecraft:the_nether} → "Nether"</li>
 *   <li>{@code minecraft:the_end}     → "End"</li>
 *   <li>otherwise — last path segment, title-cased</li>
 * </ul>
 */
public final class WaypointLogic {
    public static final double NEAR_DISTANCE = 100.0;
    public static final double MID_DISTANCE = 500.0;

    /** Fixed ARGB hex values for the near/mid/far bands. */
    public static final int COLOR_NEAR = 0xFF55FF55;
    public static final int COLOR_MID = 0xFFFFEB57;
    public static final int COLOR_FAR = 0xFFFF5555;

    /** Legacy §-codes mirror of the hex colors. */
    public static final String CODE_NEAR = "§a";
    public static final String CODE_MID = "§e";
    public static final String CODE_FAR = "§c";

    public static final String TAG_OVERWORLD = "Overworld";
    public static final String TAG_NETHER = "Nether";
    public static final String TAG_END = "End";
    public static final String TAG_UNKNOWN = "Unknown";

    private WaypointLogic() {
    }

    /**
     * Pick the ARGB color for the given distance. Negative distances yield
     * the near color.
     */
    public static int colorForDistance(double distance) {
        // Both bounds are exclusive: exactly 100.0 is mid and exactly 500.0 is far. NaN fails both
        // tests and gets the far color.
        if (distance < NEAR_DISTANCE) {
            return COLOR_NEAR;
        }
        if (distance < MID_DISTANCE) {
            return COLOR_MID;
        }
        return COLOR_FAR;
    }

    /**
     * Pick the legacy §-code prefix for the given distance. Mirrors
     * {@link #colorForDistance(double)} so the string-format path matches the
     * shape-color path.
     */
    public static String colorCodeForDistance(double distance) {
        // Must keep the same thresholds and order as colorForDistance, or the two paths disagree.
        if (distance < NEAR_DISTANCE) {
            return CODE_NEAR;
        }
        if (distance < MID_DISTANCE) {
            return CODE_MID;
        }
        return CODE_FAR;
    }

    /**
     * Map a dimension id (e.g. {@code minecraft:overworld}) to a human tag.
     * Unknown dimensions fall back to the last path segment in title case;
     * a totally empty input yields {@link #TAG_UNKNOWN}.
     */
    public static String dimensionTag(String dimensionId) {
        if (dimensionId == null || dimensionId.isBlank()) {
            return TAG_UNKNOWN;
        }
        String id = dimensionId.trim().toLowerCase();
        // Tests run in this order, so any id containing "overworld" wins before the nether and end
        // checks.
        if (id.contains("overworld")) {
            return TAG_OVERWORLD;
        }
        if (id.contains("the_nether") || id.endsWith("nether")) {
            return TAG_NETHER;
        }
        // ":end" needs the colon. A bare "end" falls through to title case and still yields "End",
        // while "mod:weekend" becomes "Weekend".
        if (id.contains("the_end") || id.endsWith(":end")) {
            return TAG_END;
        }
        int colon = id.lastIndexOf(':');
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (path.isEmpty()) {
            return TAG_UNKNOWN;
        }
        // Title-case each underscore/space-separated token.
        String spaced = path.replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        // Repeated separators keep a space each, so "a__b" gives "A  B". Leading and trailing
        // separators vanish.
        for (String word : spaced.split(" ")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                  .append(word.substring(1));
            }
        }
        // Empty only when the path is nothing but separators, e.g. "mod:__".
        return sb.isEmpty() ? TAG_UNKNOWN : sb.toString();
    }

    /**
     * Decide whether a waypoint is in the player's current dimension. Both
     * arguments are dimension-id strings (trimmed, case-insensitive).
     */
    public static boolean sameDimension(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        // Raw ids are compared, not tags, so "minecraft:the_nether" and "the_nether" do not match.
        return a.trim().equalsIgnoreCase(b.trim());
    }

    /**
     * Compose the HUD label {@code name [tag] detail}. Cross-dimension entries
     * omit the distance segment.
     */
    public static String formatLabel(String name, String dimensionId, boolean sameDimension, Double distanceMeters) {
        // Only blank or null names fall back; other names are used untrimmed.
        String safeName = (name == null || name.isBlank()) ? "Waypoint" : name;
        String tag = dimensionTag(dimensionId);
        StringBuilder sb = new StringBuilder();
        sb.append("§7").append(safeName);
        sb.append(" §8[").append(tag).append("]");
        if (!sameDimension) {
            sb.append(" §8cross-dim");
            return sb.toString();
        }
        if (distanceMeters != null) {
            // Negative distances clamp to 0. The color uses the unrounded value, so 99.6 prints
            // "100m" in the near color.
            double d = Math.max(0, distanceMeters);
            String code = colorCodeForDistance(d);
            sb.append(' ').append(code).append((int) Math.round(d)).append('m');
        }
        return sb.toString();
    }
}
