package com.mivetix.mod.feature.crosshair;

/**
 * Pure, framework-free logic for the dynamic crosshair: entity-target colour
 * classification and eased colour transitions.
 *
 * <p>Colours are plain ARGB {@code int}s, and classification takes primitive
 * flags, so nothing here touches game classes — the renderer gathers the raw
 * inputs from the game and delegates every decision to this class.
 */
public final class CrosshairLogic {

    /** What the crosshair is aimed at. */
    public enum TargetType { NONE, HOSTILE, PASSIVE, PLAYER }

    // -----------------------------------------------------------------------
    // Palette — ARGB int (0xAARRGGBB). Indexed by TargetType.
    // -----------------------------------------------------------------------

    public static final int COLOR_NONE     = 0xFFFFFFFF; // nothing / block → plain white
    public static final int COLOR_HOSTILE  = 0xFFFF5555; // hostile entity → red
    public static final int COLOR_PASSIVE  = 0xFF55FF55; // passive entity → green
    public static final int COLOR_PLAYER   = 0xFF5555FF; // any player → blue

    /** Interpolation speed, per second, for the exponential colour ease. */
    public static final double COLOR_TRANSITION_SPEED = 12.0D;

    private CrosshairLogic() {}

    /** The palette colour for a target type. */
    public static int colorFor(TargetType type) {
        // A null type maps to NONE, so the switch never throws on null.
        return switch (type == null ? TargetType.NONE : type) {
            case NONE     -> COLOR_NONE;
            case HOSTILE  -> COLOR_HOSTILE;
            case PASSIVE  -> COLOR_PASSIVE;
            case PLAYER   -> COLOR_PLAYER;
        };
    }

    /**
     * Classifies a target from raw, framework-free inputs. The renderer
     * reduces the targeted entity to these booleans; keeping the precedence
     * rule here keeps it pure.
     *
     * @param targetIsEntity whether the targeted object is an entity at all
     * @param isPlayer       the entity is a player
     * @param isHostile      the entity is hostile
     * @param isPassive      the entity is passive
     */
    public static TargetType classify(boolean targetIsEntity,
                                      boolean isPlayer,
                                      boolean isHostile,
                                      boolean isPassive) {
        if (!targetIsEntity) return TargetType.NONE;
        // Precedence is player over hostile over passive, so an entity flagged both hostile and
        // passive is HOSTILE.
        if (isPlayer) return TargetType.PLAYER;
        if (isHostile) return TargetType.HOSTILE;
        if (isPassive) return TargetType.PASSIVE;
        // Unknown / neutral entity: keep it plain.
        return TargetType.NONE;
    }

    /**
     * Linearly interpolates two ARGB colours per channel. {@code t} is
     * clamped to {@code [0, 1]}.
     */
    public static int lerpArgb(int from, int to, double t) {
        final double c = Math.max(0.0D, Math.min(1.0D, t));
        // The unsigned shift keeps alpha 0xFF as 255; a signed shift would give -1.
        final int a = channel(from >>> 24, to >>> 24, c);
        final int r = channel((from >> 16) & 0xFF, (to >> 16) & 0xFF, c);
        final int g = channel((from >> 8) & 0xFF, (to >> 8) & 0xFF, c);
        final int b = channel(from & 0xFF, to & 0xFF, c);
        // Each channel stays within 0..255 because t is clamped, so no channel bleeds into
        // another. For example, white to red at t=0.5 gives 0xFFFFAAAA.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The per-frame smoothing factor for an exponential ease toward a target:
     * {@code 1 - e^(-speed * dt)}. Clamped to {@code [0, 1]}; returns {@code 0}
     * for a non-positive {@code dt} or speed so a zero-delta frame never snaps
     * the colour.
     */
    public static double smoothingFactor(double dtSeconds, double speedPerSecond) {
        if (dtSeconds <= 0.0D || speedPerSecond <= 0.0D) return 0.0D;
        // At speed 12 and dt 1/60, t = 1 - e^-0.2 ≈ 0.181. Two half-length frames ease the same
        // total as one full frame, so the fade does not depend on frame rate.
        final double t = 1.0D - Math.exp(-speedPerSecond * dtSeconds);
        return Math.max(0.0D, Math.min(1.0D, t));
    }

    private static int channel(int from, int to, double t) {
        // Math.round rounds halves up, e.g. 127.5 becomes 128.
        return (int) Math.round(from + (to - from) * t);
    }
}
