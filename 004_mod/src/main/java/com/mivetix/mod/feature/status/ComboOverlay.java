package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Combo counter: how many hits you've landed in a row, each within a short
 * window of the last, so you can see your PvP streak at a glance. Purely local
 * and render-only. Disabled by default.
 */
public final class ComboOverlay {
    private ComboOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(ComboOverlay.class);

    /** A hit this long after the last one starts a new combo (ms). */
    public static final long COMBO_WINDOW_MS = 2500L;

    /** Below this, the combo reads nothing (a lone hit isn't a "combo"). */
    public static final int MIN_DISPLAYED_COMBO = 2;

    private static volatile boolean enabled = false;

    /** Current combo streak and the timestamp of the last counted hit. */
    private static volatile int combo = 0;
    private static volatile long lastHitMillis = 0L;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        if (!v) {
            // Clearing on disable means re-enabling starts a fresh streak instead of resuming a
            // stale one.
            reset();
        }
        log.info("ComboDisplay {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Reset the combo (used when disabling). */
    public static void reset() {
        combo = 0;
        lastHitMillis = 0L;
    }

    /**
     * Record one left-click swing (and whether it hit an entity). A hit extends
     * the streak if it landed within {@link #COMBO_WINDOW_MS} of the last hit,
     * otherwise it starts a new streak; a miss breaks the streak. Does nothing
     * while disabled.
     */
    public static void recordClick(boolean hitEntity, long nowMillis) {
        if (!enabled) {
            return;
        }
        // A miss zeroes only the count. lastHitMillis is kept, which does no harm because the
        // window check below is skipped while combo is 0.
        if (!hitEntity) {
            // Whiffing a swing breaks the streak.
            combo = 0;
            return;
        }
        // The gap must strictly exceed the window. Hits at 0, 2000 and 4500 ms reach 3. A third
        // hit at 4600 ms instead (a 2600 ms gap) restarts at 1.
        if (combo > 0 && nowMillis - lastHitMillis > COMBO_WINDOW_MS) {
            combo = 0; // it had decayed — start a fresh streak
        }
        combo++;
        lastHitMillis = nowMillis;
    }

    /** Live: record a left-click, counting it as a hit when the crosshair targets an entity. */
    public static void onLeftClick() {
        if (!enabled) {
            return;
        }
        // The crosshair pointing at an entity means the swing connects; anything
        // else counts as a miss.
        boolean hitEntity = false;
        Minecraft mc = Minecraft.getInstance();
        // Only the crosshair target at click time decides hit or miss. An EntityHitResult with no
        // entity still counts as a miss.
        if (mc != null && mc.hitResult instanceof EntityHitResult ehr) {
            hitEntity = ehr.getEntity() != null;
        }
        recordClick(hitEntity, System.currentTimeMillis());
    }

    /** Colour (ARGB) for a given streak: green → gold → red as it grows. */
    public static int colorFor(int streak) {
        // Thresholds: 2-4 green, 5-9 gold, 10 and up red.
        if (streak >= 10) {
            return 0xFFEF4444;
        }
        if (streak >= 5) {
            return 0xFFFBBF24;
        }
        return 0xFF22C55E;
    }

    /** One readable line for a streak. Pure, no game deps — testable. */
    public static String format(int streak) {
        // An empty string is the "draw nothing" signal that render checks for.
        if (streak < MIN_DISPLAYED_COMBO) {
            return "";
        }
        return "Combo x" + streak;
    }

    /** The current streak, decayed to zero once it has sat idle past the window. */
    public static int currentCombo(long nowMillis) {
        // Read the volatile once so the decay check and the returned value agree. The stored count
        // is not cleared here; only the displayed value decays, until the next hit.
        int c = combo;
        if (c > 0 && nowMillis - lastHitMillis > COMBO_WINDOW_MS) {
            return 0;
        }
        return c;
    }

    /** Draw the combo at (x, y); draws nothing below the minimum streak. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return;
        }
        int streak = currentCombo(System.currentTimeMillis());
        String text = format(streak);
        if (text.isEmpty()) {
            return;
        }
        DrawStringCompat.draw(gui, mc.font, text, x, y, colorFor(streak));
    }
}
