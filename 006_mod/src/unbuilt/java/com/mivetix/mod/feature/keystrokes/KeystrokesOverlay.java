/*
 * Draws a keystroke panel from the live key bindings: W, A, S and D in a cross, two mouse buttons
 * below, then a space bar, each lit while its binding is held. Click timestamps arrive through
 * onLeftClick and onRightClick when they are called. getCps counts the clicks from the last second
 * and prunes older ones from the deque it is given.
 */
package com.mivetix.mod.feature.keystrokes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Renders a WASD + mouse button display on the HUD.
 */
public class KeystrokesOverlay {
    private static final Logger log = LoggerFactory.getLogger(KeystrokesOverlay.class);
    private static boolean enabled = false;
    /**
     * Timestamps in milliseconds, appended in call order so the oldest is always at the head,
     * which getCps relies on to stop pruning at the first recent entry.
     */
    private static final Deque<Long> leftClicks = new ArrayDeque<>();
    private static final Deque<Long> rightClicks = new ArrayDeque<>();

    // Visual constants
    private static final int KEY_SIZE = 22;
    private static final int GAP = 2;
    private static final int COLOR_DIM = 0x40FFFFFF;
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_BG = 0x80000000;
    private static final int COLOR_CPS_TEXT = 0xFF9CA3AF;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("Keystrokes {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    public static void onLeftClick() {
        leftClicks.addLast(System.currentTimeMillis());
        // Caps each deque at 100 entries by dropping the oldest, so getCps never reports more than
        // 100.
        if (leftClicks.size() > 100) leftClicks.pollFirst();
    }

    public static void onRightClick() {
        rightClicks.addLast(System.currentTimeMillis());
        if (rightClicks.size() > 100) rightClicks.pollFirst();
    }

    public static int getCps(Deque<Long> clicks) {
        long now = System.currentTimeMillis();
        // Drops entries more than 1000 ms old from the front. An empty deque returns 0, and the
        // passed deque itself is mutated.
        while (!clicks.isEmpty() && now - clicks.peekFirst() > 1000) {
            clicks.pollFirst();
        }
        return clicks.size();
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        mc.method_22683();

        // --- WASD keys ---
        // W (top center)
        renderKey(gui, x + KEY_SIZE + GAP, y, mc.field_1690.field_1894, "W");
        // A (left)
        renderKey(gui, x, y + KEY_SIZE + GAP, mc.field_1690.field_1913, "A");
        // S (center)
        renderKey(gui, x + KEY_SIZE + GAP, y + KEY_SIZE + GAP, mc.field_1690.field_1881, "S");
        // D (right)
        renderKey(gui, x + (KEY_SIZE + GAP) * 2, y + KEY_SIZE + GAP, mc.field_1690.field_1849, "D");

        // --- Mouse buttons ---
        int mouseY = y + KEY_SIZE * 2 + GAP * 2 + 4;
        // Keys are 22 px with a 2 px gap, so W sits at x+24, A, S and D sit at y+24 spanning
        // x..x+70, and the mouse row starts at y + 44 + 4 + 4 = y + 52.
        int mouseBtnW = 50;
        renderMouseButton(gui, x, mouseY, mc.field_1690.field_1886, "LMB");
        // RMB starts at x + 52 while each button is 48 wide, leaving a 4 px gap between the two
        // buttons.
        renderMouseButton(gui, x + mouseBtnW + GAP, mouseY, mc.field_1690.field_1904, "RMB");

        // --- Space bar ---
        int spaceY = mouseY + KEY_SIZE + GAP;
        // The space bar sits one key row lower at y + 76 and is 70 px wide, matching the width of
        // the W-A-S-D block.
        renderSpace(gui, x, spaceY, mc.field_1690.field_1903);

        // --- CPS ---
        int cpsY = spaceY + 14 + GAP;
        getCps(leftClicks);
        getCps(rightClicks);
    }

    private static void renderKey(class_332 gui, int x, int y, class_304 mapping, String label) {
        boolean pressed = mapping.method_1434();
        // A held key gets the solid active fill with dark text. Otherwise a dim outer fill is
        // drawn and then covered by an inset background, leaving a 1 px dim border with white
        // text.
        int bg = pressed ? COLOR_ACTIVE : COLOR_DIM;
        gui.method_25294(x, y, x + KEY_SIZE, y + KEY_SIZE, bg);
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + KEY_SIZE - 1, y + KEY_SIZE - 1, COLOR_BG);
        }
        class_310 mc = class_310.method_1551();
        DrawStringCompat.draw(gui, mc.field_1772, label, x + 7, y + 6, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }

    private static void renderMouseButton(class_332 gui, int x, int y, class_304 mapping, String label) {
        boolean pressed = mapping.method_1434();
        int bg = pressed ? COLOR_ACTIVE : COLOR_DIM;
        int btnW = 48;
        gui.method_25294(x, y, x + btnW, y + 20, bg);
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + btnW - 1, y + 19, COLOR_BG);
        }
        class_310 mc = class_310.method_1551();
        DrawStringCompat.draw(gui, mc.field_1772, label, x + 8, y + 5, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }

    private static void renderSpace(class_332 gui, int x, int y, class_304 mapping) {
        boolean pressed = mapping.method_1434();
        int spaceW = KEY_SIZE * 3 + GAP * 2;
        int h = 12;
        int bg = pressed ? COLOR_ACTIVE : COLOR_DIM;
        gui.method_25294(x, y, x + spaceW, y + h, bg);
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + spaceW - 1, y + h - 1, COLOR_BG);
        }
        class_310 mc = class_310.method_1551();
        // The label starts 16 px left of the bar's center, which is x + 19 for the 70 px bar.
        DrawStringCompat.draw(gui, mc.field_1772, "SPACE", x + spaceW / 2 - 16, y + 2, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }
}
