/*
 * Draws a keystroke HUD made of W, A, S and D squares, LMB and RMB buttons and a space bar; each
 * piece is lit while its key binding reports down. It also shows a text line of clicks made in the
 * last second. onLeftClick and onRightClick push timestamps into two shared deques. getCps prunes
 * entries older than 1000 ms and returns the count that remains. render and renderCPS both refresh
 * the cached lcps and rcps values that the getters return. Only render checks the enabled flag.
 */
package com.mivetix.mod.feature.keystrokes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Keystrokes overlay — renders WASD + mouse button indicators on screen.
 * Also tracks mouse CPS (clicks per second).
 */
public class KeystrokesOverlay {
    private static final Logger log = LoggerFactory.getLogger(KeystrokesOverlay.class);
    private static boolean enabled = false;

    // CPS tracking
    private static final Deque<Long> leftClicks = new ArrayDeque<>();
    private static final Deque<Long> rightClicks = new ArrayDeque<>();
    /**
     * These hold the counts from the most recent refresh, so the getters go stale if neither
     * render nor renderCPS has run recently.
     */
    private static volatile int lcps = 0, rcps = 0;

    // Layout
    private static final int KEY_SIZE = 22;
    private static final int GAP = 2;
    private static final int COLOR_DIM = 0x40FFFFFF;
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_BG = 0x80000000;
    private static final int COLOR_CPS_TEXT = 0xFF9CA3AF;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean enabled) {
        KeystrokesOverlay.enabled = enabled;
        log.info("Keystrokes {}", enabled ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Records a left click, keeping at most 100 timestamps */
    public static void onLeftClick() {
        leftClicks.addLast(System.currentTimeMillis());
        // The cap bounds memory, and since getCps counts the same deque, no reported CPS can
        // exceed 100.
        if (leftClicks.size() > 100) leftClicks.pollFirst();
    }

    /** Records a right click, keeping at most 100 timestamps */
    public static void onRightClick() {
        rightClicks.addLast(System.currentTimeMillis());
        if (rightClicks.size() > 100) rightClicks.pollFirst();
    }

    /**
     * Timestamps are appended in call order, so the front is the oldest and pruning stops at the
     * first one inside the window. With now 5000 and clicks at 3900, 4100 and 4900, 3900 is
     * removed (1100 > 1000) and 2 is returned; an entry exactly 1000 ms old stays. The deque
     * passed in is modified.
     */
    public static int getCps(Deque<Long> clicks) {
        long now = System.currentTimeMillis();
        while (!clicks.isEmpty() && now - clicks.peekFirst() > 1000L) {
            clicks.pollFirst();
        }
        return clicks.size();
    }

    /** Render the keystrokes HUD overlay */
    public static void render(GuiGraphics gui, int startX, int startY) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        mc.getWindow();

        // W key at top middle
        int wX = startX + KEY_SIZE + GAP;
        int wY = startY;
        renderKey(gui, wX, wY, mc.options.keyUp, "W");

        // A key at left
        renderKey(gui, startX, wY + KEY_SIZE + GAP, mc.options.keyLeft, "A");

        // S key at middle
        renderKey(gui, wX, wY + KEY_SIZE + GAP, mc.options.keyDown, "S");

        // D key at right
        renderKey(gui, startX + KEY_SIZE * 2 + GAP + GAP, wY + KEY_SIZE + GAP, mc.options.keyRight, "D");

        // Mouse buttons
        int mouseBtnY = wY + KEY_SIZE * 2 + GAP * 2 + 4;
        renderMouseButton(gui, startX, mouseBtnY, mc.options.keyAttack, "LMB");
        renderMouseButton(gui, startX + 50 + GAP, mouseBtnY, mc.options.keyUse, "RMB");

        // Space bar
        int utilY = mouseBtnY + KEY_SIZE + GAP;
        renderSpace(gui, startX, utilY, mc.options.keyJump);

        // Refresh CPS counters
        lcps = getCps(leftClicks);
        rcps = getCps(rightClicks);
    }

    public static int getLcps() { return lcps; }
    public static int getRcps() { return rcps; }

    /**
     * This draws and refreshes the counts whether or not the overlay is enabled.
     */
    public static void renderCPS(GuiGraphics gui, int startX, int startY) {
        lcps = getCps(leftClicks);
        rcps = getCps(rightClicks);
        Minecraft mc = Minecraft.getInstance();
        String cpsText = "§a" + lcps + " §7L  §c" + rcps + " §7R";
        DrawStringCompat.draw(gui, mc.font, cpsText, startX, startY, COLOR_CPS_TEXT);
    }

    /**
     * A pressed key is one solid white square with dark text. An unpressed key gets a dim 1 px
     * border around a dark inner fill, with white text.
     */
    private static void renderKey(GuiGraphics gui, int x, int y, KeyMapping bind, String label) {
        boolean pressed = bind.isDown();
        gui.fill(x, y, x + KEY_SIZE, y + KEY_SIZE,
                pressed ? COLOR_ACTIVE : COLOR_DIM);
        if (!pressed) {
            // Inner background
            gui.fill(x + 1, y + 1, x + KEY_SIZE - 1, y + KEY_SIZE - 1, COLOR_BG);
        }
        // Label at a fixed offset inside the key
        Minecraft mc = Minecraft.getInstance();
        int textX = x + 7;
        int textY = y + 6;
        DrawStringCompat.draw(gui, mc.font, label, textX, textY,
                pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }

    private static void renderMouseButton(GuiGraphics gui, int x, int y, KeyMapping bind, String label) {
        boolean pressed = bind.isDown();
        // Each button is 48 px wide and RMB starts at +52, leaving a 4 px gap between the two
        // buttons.
        int btnW = 48;
        gui.fill(x, y, x + btnW, y + KEY_SIZE - 2,
                pressed ? COLOR_ACTIVE : COLOR_DIM);
        if (!pressed) {
            gui.fill(x + 1, y + 1, x + btnW - 1, y + KEY_SIZE - 3, COLOR_BG);
        }
        Minecraft mc = Minecraft.getInstance();
        int textX = x + 8;
        int textY = y + 5;
        DrawStringCompat.draw(gui, mc.font, label, textX, textY,
                pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }

    private static void renderSpace(GuiGraphics gui, int x, int y, KeyMapping bind) {
        boolean pressed = bind.isDown();
        // 22 * 3 + 2 * 2 = 70 px, the same span as from A's left edge to D's right edge.
        int spaceW = KEY_SIZE * 3 + GAP * 2;
        gui.fill(x, y, x + spaceW, y + 12,
                pressed ? COLOR_ACTIVE : COLOR_DIM);
        if (!pressed) {
            gui.fill(x + 1, y + 1, x + spaceW - 1, y + 11, COLOR_BG);
        }
        Minecraft mc = Minecraft.getInstance();
        String label = "SPACE";
        // The label is centred by subtracting a fixed 16 px from the bar's midpoint rather than by
        // measuring the text width.
        int textX = x + spaceW / 2 - 16;
        int textY = y + 2;
        DrawStringCompat.draw(gui, mc.font, label, textX, textY,
                pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }
}
