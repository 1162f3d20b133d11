/*
 * Lists every registered keybind action as a scrollable row with its key, a description or its
 * conflicting partners, and a Reset zone, under a header chip that counts conflicts. A left click
 * on a row either resets that action, in the right 64px, or sets listeningAction. Once
 * listeningAction is set, a capture card overlays the list and the next key from onKey is bound to
 * that action, unless it is ESC. Conflicts are rebuilt from the current bindings every frame
 * through ConflictSummary. scrollOffset and maxScroll persist between frames and are clamped by
 * computeScrollLimits. After a binding change the widgets are rebuilt through init.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.keybind.ConflictSummary;
import com.mivetix.mod.keybind.KeybindCapture;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.modmenu.LifecycleBadge;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Click-to-rebind input screen.
 *
 * <p>Extends {@link InputCompatScreen} so the compat layer delivers clicks,
 * list scrolling and keystrokes through one code path: {@link #onPress}
 * handles row clicks and starts a rebind or resets a row, {@link #onKey}
 * captures the next keypress while listening, and {@link #onScroll} scrolls
 * the binding list.
 */
public class HeroKeybindScreen extends InputCompatScreen {

    private final Screen parent;
    /**
     * May be null; every path checks for that, and drawCaptureCard is reached only after
     * renderHero's own null check.
     */
    private final KeybindManager keybinds;
    /**
     * Action waiting for a key, or null when not capturing; set by onPress, cleared by onKey and
     * onClose.
     */
    private String listeningAction = null;
    /**
     * Pixels scrolled down the list, kept within 0..maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;

    /**
     * Each row is 24px: a 22px panel plus a 2px gap, with text at +3 and the second line at +13.
     */
    private static final int ROW_H = 24;
    private static final int LIST_TOP = 42;
    /**
     * Space kept below the list for the Reset All and Back buttons.
     */
    private static final int LIST_BOTTOM_PAD = 36;
    /** GLFW keycode for ESC — cancels an in-progress rebind. */
    private static final int ESC_KEY = 256;

    public HeroKeybindScreen() {
        this(null);
    }

    public HeroKeybindScreen(Screen parent) {
        super(Component.literal("Keybind Editor"));
        this.parent = parent;
        this.keybinds = MiveTixMod.getKeybindManager();
    }

    @Override
    protected void init() {
        super.init();
        // Reset All goes through rebuild, which clears and re-adds these same buttons and
        // recomputes scroll limits.
        addRenderableWidget(Button.builder(Component.literal("Reset All"), b -> {
            if (keybinds != null) keybinds.resetAll();
            rebuild();
        }).pos(8, height - 28).size(80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .pos(width - 60, height - 28).size(52, 20).build());
        // Run on every init, so a new height or a changed action count reclamps the current
        // offset.
        computeScrollLimits();
    }

    private void rebuild() {
        // clearWidgets must come first because init adds the buttons again; without it they would
        // stack up on each rebuild.
        clearWidgets();
        this.init();
    }

    @Override
    public void onClose() {
        // Cleared so a capture in progress does not outlive the screen.
        listeningAction = null;
        McCompat.setScreen(minecraft, parent != null ? parent : null);
    }

    private void computeScrollLimits() {
        int rows = keybinds != null ? keybinds.getActions().size() : 0;
        // Visible list height between LIST_TOP and the bottom padding; height 240 gives 240-42-36
        // = 162.
        int visible = Math.max(0, (height - LIST_TOP) - LIST_BOTTOM_PAD);
        // Only content taller than the view scrolls: 10 actions take 240px, so maxScroll is
        // 240-162 = 78; 6 rows (144px) give 0.
        this.maxScroll = Math.max(0, (rows * ROW_H) - visible);
        // Reclamps the current offset so a smaller screen or fewer rows never leaves it past the
        // end.
        this.scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);
        gui.fill(0, 29, width, 30, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, Component.literal("§lKeybind Editor"), 10, 8, 0xFF7C3AED);
        String hint = listeningAction != null
                ? "Listening: press a key for " + listeningAction + " (ESC cancels)"
                : "Click a row to rebind · click Reset on a row to restore its default";
        DrawStringCompat.draw(gui, font, Component.literal((listeningAction != null ? "§e" : "§7") + hint), 10, 18, 0xFF6B7280);

        if (keybinds == null) {
            DrawStringCompat.draw(gui, font, Component.literal("§cKeybind manager unavailable"), 10, 46, 0xFFEF4444);
            renderSuperHero(gui, mouseX, mouseY, delta);
            return;
        }

        java.util.List<String> actions = keybinds.getActions();
        java.util.Map<String, Integer> bindings = keybinds.getBindings();
        // Built from the live bindings each frame, so a rebind shows its new conflicts on the next
        // frame.
        com.mivetix.mod.keybind.ConflictSummary.Summary summary =
                com.mivetix.mod.keybind.ConflictSummary.build(bindings);
        long now = System.currentTimeMillis();
        drawConflictChip(gui, summary.conflictedActions(), now);
        int y = LIST_TOP - scrollOffset;
        for (String action : actions) {
            // -1 marks an action with no binding entry and is passed to keyName unchanged.
            int key = bindings.getOrDefault(action, -1);
            boolean listening = action.equals(listeningAction);
            java.util.List<String> partners = summary.partners().get(action);
            boolean conflicted = summary.isConflicted(action);
            // Rows outside the band between LIST_TOP and the bottom padding are not drawn but
            // still advance y, so scrolled rows keep their positions.
            boolean inView = (y + ROW_H) > LIST_TOP && y < height - LIST_BOTTOM_PAD;
            if (inView) {
                boolean hoverRow = mouseX >= 8 && mouseX <= width - 8 && mouseY >= y && mouseY <= y + ROW_H - 2;
                // Background priority: listening beats conflicted beats hover; hover uses the same
                // 22px hit box as onPress.
                int bg = listening ? 0x40FBBF24
                        : conflicted ? 0x30EF4444
                        : hoverRow ? 0xFF252545 : 0xFF1E1E35;
                gui.fill(8, y, width - 8, y + ROW_H - 2, bg);
                gui.fill(8, y + ROW_H - 3, width - 8, y + ROW_H - 2, conflicted ? 0xFFEF4444 : 0xFF2A2A4A);
                // 3px left accent bar: red+pulse for conflict, amber for listening.
                if (conflicted) {
                    // Conflicted rows get a red bar whose alpha pulses from conflictPulseAlpha,
                    // seeded by the action's hash.
                    gui.fill(8, y, 11, y + ROW_H - 3, withAlpha(0xFFEF4444,
                            conflictPulseAlpha(now, action.hashCode())));
                } else if (listening) {
                    gui.fill(8, y, 11, y + ROW_H - 3, 0xFFFBBF24);
                }
                DrawStringCompat.draw(gui, font, Component.literal(action), 14, y + 3, listening ? 0xFFFBBF24 : 0xFFFFFFFF);
                String keyLabel = listening ? "..." : KeybindManager.keyName(key);
                if (conflicted) keyLabel = "! " + keyLabel + " (conflict)";
                DrawStringCompat.draw(gui, font,
                        Component.literal((conflicted ? "§c" : listening ? "§e" : "§a") + keyLabel),
                        width - 130, y + 3,
                        conflicted ? 0xFFEF4444 : listening ? 0xFFFBBF24 : 0xFF22C55E);
                DrawStringCompat.draw(gui, font, Component.literal("§7Reset"), width - 58, y + 3, 0xFF6B7280);
                if (conflicted) {
                    String partnersText = "§6! also: §e" + com.mivetix.mod.keybind.ConflictSummary.partnerLabel(partners, 2);
                    DrawStringCompat.draw(gui, font, Component.literal(partnersText), 14, y + 13, 0xFFFBBF24);
                } else {
                    DrawStringCompat.draw(gui, font, Component.literal("§8" + keybinds.getDescription(action)), 14, y + 13, 0xFF6B7280);
                }
            }
            y += ROW_H;
        }
        if (actions.isEmpty()) {
            DrawStringCompat.draw(gui, font, Component.literal("§7No keybinds registered"), 14, LIST_TOP + 4, 0xFF6B7280);
        }

        // While a rebind is active a capture card overlays the list area.
        if (listeningAction != null) {
            // Drawn after the list so its dimming covers the rows beneath.
            drawCaptureCard(gui, summary, now);
        }
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    // ── Capture card ─────────────────────────────────────────────────────
    /**
     * Centered card that shows what to press, the action being edited, the
     * current binding, and any conflict + cancel hint. The border pulses red
     * when the action is conflicted, amber otherwise. The line texts come from
     * {@link KeybindCapture}.
     */
    private void drawCaptureCard(GuiGraphics gui, ConflictSummary.Summary summary, long now) {
        // Dim the list area so the card stands out.
        int dimTop = LIST_TOP;
        // Dimming covers only the list band, leaving the header and the button row undimmed.
        int dimBottom = height - LIST_BOTTOM_PAD;
        gui.fill(0, dimTop, width, dimBottom, 0x66000000);

        String action = listeningAction;
        boolean conflicted = summary.isConflicted(action);
        int accent = conflicted ? 0xFFEF4444 : 0xFFFBBF24;
        String title = "Press any key";
        String actionLine = KeybindCapture.actionLine(action, keybinds.getDescription(action));
        int currentKey = keybinds.getBindings().getOrDefault(action, -1);
        String currentLine = KeybindCapture.currentLine(currentKey);
        // A null conflictLine is treated as "no conflict line" and decides the 4- versus 5-line
        // height below.
        String conflictLine = KeybindCapture.conflictLine(summary.partners().get(action));
        String cancelLine = KeybindCapture.cancelLine();

        int cardW = Math.min(340, width - 40);
        int lineH = 11;
        int lines = conflictLine != null ? 5 : 4; // title+actionLine+currentLine+(conflict)+cancel
        // 20px for the title area, 11px per line, then 4px padding: 68 with four lines, 79 with
        // five.
        int cardH = 20 + lineH * lines + 4;
        int cardX = (width - cardW) / 2;
        // Centered in the space above the bottom padding but never higher than LIST_TOP+4; height
        // 240 with four lines gives max(46, (240-36-68)/2) = 68.
        int cardY = Math.max(LIST_TOP + 4, (height - LIST_BOTTOM_PAD - cardH) / 2);

        // Pulsing accent border (1px).
        int borderAlpha = conflictPulseAlpha(now, action.hashCode());
        // Border alpha uses the same time and action-hash seed as the row's accent bar.
        gui.fill(cardX - 1, cardY - 1, cardX + cardW + 1, cardY + cardH + 1,
                withAlpha(accent, borderAlpha));
        gui.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xF0141426);
        // Hairline highlight at the top edge for depth.
        gui.fill(cardX, cardY, cardX + cardW, cardY + 1, 0xFF3A3A5A);

        // Header — pulsing accent dot + title.
        int titleW = font.width(title);
        int tx = cardX + (cardW - titleW) / 2;
        // 4x4 dot placed 7px left of the title, pulsing on the fixed seed 0x43 rather than the
        // action's.
        gui.fill(tx - 11, cardY + 8, tx - 7, cardY + 12, withAlpha(accent, conflictPulseAlpha(now, 0x43)));
        DrawStringCompat.draw(gui, font, Component.literal("§e" + title), tx, cardY + 6, 0xFFFBBF24);

        int y = cardY + 22;
        drawCenteredLine(gui, actionLine, cardX, cardW, y, "§f", 0xFFFFFFFF);
        y += lineH;
        drawCenteredLine(gui, currentLine, cardX, cardW, y, "§7", 0xFF9CA3AF);
        y += lineH;
        if (conflictLine != null) {
            drawCenteredLine(gui, conflictLine, cardX, cardW, y, "§c", 0xFFEF4444);
            y += lineH;
        }
        drawCenteredLine(gui, cancelLine, cardX, cardW, y, "§8", 0xFF6B7280);
    }

    private void drawCenteredLine(GuiGraphics gui, String text, int areaX, int areaW, int y,
                                  String prefix, int color) {
        String s = prefix + text;
        // Width is measured on the prefixed string that is actually drawn, so the centring matches
        // the text.
        int w = font.width(s);
        DrawStringCompat.draw(gui, font, Component.literal(s),
                areaX + (areaW - w) / 2, y, color);
    }

    /** Pulsing alpha for emphasis, between 0xF0 and 0x80. */
    static int conflictPulseAlpha(long nowMillis, int seed) {
        float phase = LifecycleBadge.pulsePhase(nowMillis, seed);
        return LifecycleBadge.pulseAlpha(phase, 0xF0, 0x80);
    }

    private void drawConflictChip(GuiGraphics gui, int conflictedActions, long now) {
        // A count of zero or less shows a green all-clear line, right-aligned 10px from the edge,
        // instead of the chip.
        if (conflictedActions <= 0) {
            String clear = "§a✔ no key conflicts";
            DrawStringCompat.draw(gui, font, Component.literal(clear),
                    width - font.width("§a✔ no key conflicts") - 10, 8, 0xFF22C55E);
            return;
        }
        // Singular only for exactly one: 1 gives "1 key conflict", 3 gives "3 key conflicts".
        String text = "§c! " + conflictedActions + " key conflict" + (conflictedActions == 1 ? "" : "s");
        // Chip is text width plus 24: 12px before the text holds the dot, and the rest is right
        // padding.
        int chipW = font.width("§c! " + conflictedActions + " key conflict" + (conflictedActions == 1 ? "" : "s")) + 24;
        int chipX = width - chipW - 10;
        int chipY = 5;
        gui.fill(chipX - 1, chipY - 1, chipX + chipW + 1, chipY + 13, 0xFF2A2A4A);
        gui.fill(chipX, chipY, chipX + chipW, chipY + 12, 0x403B1015);
        // Pulsing leading dot.
        int dotAlpha = conflictPulseAlpha(now, conflictedActions * 31);
        gui.fill(chipX + 5, chipY + 4, chipX + 8, chipY + 7, withAlpha(0xFFEF4444, dotAlpha));
        DrawStringCompat.draw(gui, font, Component.literal(text), chipX + 12, chipY + 2, 0xFFEF4444);
    }

    private static int withAlpha(int argb, int alpha) {
        return ((alpha & 0xFF) << 24) | (argb & 0x00FFFFFF);
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only the primary button acts, and nothing happens without a manager.
        if (button != 0 || keybinds == null) return;
        // Clicks above the list area are ignored.
        if (mouseY < LIST_TOP - 24) return;
        java.util.List<String> actions = keybinds.getActions();
        // Walks the rows with the same y arithmetic as renderHero, so the hit boxes line up with
        // the drawn rows at any scroll offset.
        int y = LIST_TOP - scrollOffset;
        for (String action : actions) {
            if (mouseX >= 8 && mouseX <= width - 8 && mouseY >= y && mouseY <= y + ROW_H - 2) {
                // The right 64px of a row is the Reset zone around the label at width-58; a reset
                // rebuilds at once, while a click anywhere else only starts capture.
                if (mouseX >= width - 64) {
                    keybinds.resetBinding(action);
                    rebuild();
                } else {
                    listeningAction = action;
                }
                // Rows are 22px tall on a 24px pitch and never overlap, so at most one row
                // matches.
                return;
            }
            y += ROW_H;
        }
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // When not capturing it returns false, leaving the key unhandled here.
        if (listeningAction == null) return false;
        // ESC ends capture without changing the binding, and the key is still reported as handled.
        if (keyCode == ESC_KEY) {
            listeningAction = null;
            return true;
        }
        // Any other key is bound as its raw keyCode; scanCode and modifiers play no part.
        if (keybinds != null) keybinds.rebind(listeningAction, keyCode);
        listeningAction = null;
        // Rebuilding refreshes the widgets and scroll limits after the change.
        rebuild();
        return true;
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // Limits are refreshed first, so a resize or a changed action count counts before the step
        // is applied.
        computeScrollLimits();
        // Each unit of amount moves one 24px row: a positive amount scrolls back up, a negative
        // one down, clamped to 0..maxScroll; offset 30 with amount -1 gives 54, capped at
        // maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) (amount * ROW_H)));
    }

}
