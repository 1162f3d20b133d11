/*
 * Draws a movement-key and mouse-button overlay that lights up each key while its standard keybind
 * is held, and counts clicks per second. Click handlers append timestamps to two bounded queues,
 * and getCps prunes each queue to the last second before counting it. render lays out the key
 * boxes through three shared box helpers, then stores both counts in fields that the getters
 * expose. renderCPS draws the counts as one line of text and refreshes them the same way.
 */
package com.mivetix.mod.feature.keystrokes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.status.ComboOverlay;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * WASD + mouse + CPS keystroke overlay. Reads the standard keybinds and
 * tracks CPS for LMB + RMB.
 */
public class KeystrokesOverlay {
    private static final Logger log = LoggerFactory.getLogger(KeystrokesOverlay.class);
    private static boolean enabled = false;

    /**
     * Timestamps are appended with the current time, so each queue stays oldest-first, and that
     * order is what lets getCps prune only from the front.
     */
    private static final Deque<Long> leftClicks = new ArrayDeque<>();
    private static final Deque<Long> rightClicks = new ArrayDeque<>();

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("Keystrokes {}", v ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    /** Records a left click (keeps at most 100 timestamps). */
    public static void onLeftClick() {
        leftClicks.addLast(System.currentTimeMillis());
        if (leftClicks.size() > 100) leftClicks.pollFirst();
        // Combo overlay too
        ComboOverlay.onLeftClick();
    }
    /**
     * Works like onLeftClick, but does not forward the click to ComboOverlay.
     */
    public static void onRightClick() {
        rightClicks.addLast(System.currentTimeMillis());
        if (rightClicks.size() > 100) rightClicks.pollFirst();
    }

    /**
     * Drops front entries older than 1000 ms, which changes the caller's queue, and returns what
     * remains; with clicks at now-1200, now-500 and now-100 it removes the first and returns 2,
     * while an entry exactly 1000 ms old is kept.
     */
    public static int getCps(Deque<Long> clicks) {
        long now = System.currentTimeMillis();
        while (!clicks.isEmpty() && now - clicks.peekFirst() > 1000) {
            clicks.pollFirst();
        }
        return clicks.size();
    }

    /** Renders the overlay with its top-left corner at the given position. */
    public static void render(GuiGraphics gui, int x, int y) {
        // When the overlay is disabled, nothing is drawn and the stored counts are not refreshed
        // here.
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        mc.getWindow();

        // With 22 px keys and 2 px gaps, W sits at x+24 and A, S, D sit at x, x+24 and x+48 on row
        // y+24.
        int keySize = 22;
        int gap = 2;

        // Top row: W
        renderKey(gui, x + keySize + gap, y, mc.options.keyUp, "W");
        // Middle row: A S D
        renderKey(gui, x, y + keySize + gap, mc.options.keyLeft, "A");
        renderKey(gui, x + keySize + gap, y + keySize + gap, mc.options.keyDown, "S");
        renderKey(gui, x + (keySize + gap) * 2, y + keySize + gap, mc.options.keyRight, "D");

        // Bottom row: LMB RMB
        int mx = x;
        // This gives y+52: two key rows plus 4 extra pixels of spacing.
        int my = y + (keySize + gap) * 2 + 4;
        renderMouseButton(gui, mx, my, mc.options.keyAttack, "LMB");
        // LMB is 48 px wide, so RMB at x+52 leaves a 4 px gap between them.
        renderMouseButton(gui, mx + 25 * 2 + gap, my, mc.options.keyUse, "RMB");


        // SPACE row
        int spY = my + keySize + gap;
        renderSpace(gui, x, spY, mc.options.keyJump);

        // Counts are recomputed after drawing on every enabled frame, so getLcps and getRcps
        // return the value from the last render or renderCPS call.
        lcps = getCps(leftClicks);
        rcps = getCps(rightClicks);
    }

    private static volatile int lcps = 0;
    private static volatile int rcps = 0;
    public static int getLcps() { return lcps; }
    public static int getRcps() { return rcps; }

    /** Compact CPS readout. */
    public static void renderCPS(GuiGraphics gui, int x, int y) {
        // Unlike render, this method does not check enabled, so it refreshes and shows the counts
        // even when the overlay is off.
        lcps = getCps(leftClicks);
        rcps = getCps(rightClicks);
        Minecraft mc = Minecraft.getInstance();
        String line = "§a" + lcps + " §7L  §c" + rcps + " §7R";
        DrawStringCompat.draw(gui, mc.font, line, x, y, COLOR_CPS_TEXT);
    }

    private static final int COLOR_CPS_TEXT = 0xFF9CA3AF;

    private static final int KEY_SIZE = 22;
    private static final int GAP = 2;
    /**
     * Colors are ARGB: the dim and background colors are partly transparent, and the active color
     * is opaque white.
     */
    private static final int COLOR_DIM = 0x40FFFFFF;
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_BG = 0x80000000;

    private static void renderKey(GuiGraphics gui, int x, int y, KeyMapping mapping, String label) {
        boolean pressed = mapping.isDown();
        gui.fill(x, y, x + KEY_SIZE, y + KEY_SIZE, pressed ? COLOR_ACTIVE : COLOR_DIM);
        // An unpressed key gets a background inset by 1 px, which leaves the dim color showing as
        // a thin border; a pressed key stays a solid bright block with dark text.
        if (!pressed) {
            gui.fill(x + 1, y + 1, x + KEY_SIZE - 1, y + KEY_SIZE - 1, COLOR_BG);
        }
        Minecraft mc = Minecraft.getInstance();
        DrawStringCompat.draw(gui, mc.font, label, x + 7, y + 6, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }

    private static void renderMouseButton(GuiGraphics gui, int x, int y, KeyMapping mapping, String label) {
        boolean pressed = mapping.isDown();
        int w = 48;
        // Mouse buttons are 20 px tall, 2 px shorter than letter keys.
        gui.fill(x, y, x + w, y + KEY_SIZE - 2, pressed ? COLOR_ACTIVE : COLOR_DIM);
        if (!pressed) gui.fill(x + 1, y + 1, x + w - 1, y + KEY_SIZE - 3, COLOR_BG);
        Minecraft mc = Minecraft.getInstance();
        DrawStringCompat.draw(gui, mc.font, label, x + 8, y + 5, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }

    private static void renderSpace(GuiGraphics gui, int x, int y, KeyMapping mapping) {
        boolean pressed = mapping.isDown();
        int w = 70;
        gui.fill(x, y, x + w, y + KEY_SIZE - 10, pressed ? COLOR_ACTIVE : COLOR_DIM);
        if (!pressed) gui.fill(x + 1, y + 1, x + w - 1, y + KEY_SIZE - 11, COLOR_BG);
        Minecraft mc = Minecraft.getInstance();
        // The label starts 16 px left of the bar's center, at x+19.
        DrawStringCompat.draw(gui, mc.font, "SPACE", x + w / 2 - 16, y + 2, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }
}
