/*
 * Lists every action from the mod's keybind manager as a scrollable row showing its description,
 * current key, any conflict and a Reset link. A left press on a row either restores that action's
 * default, when it lands in the rightmost 64 px, or stores the action in listeningAction; the next
 * key press then rebinds it, and ESC cancels. Scrolling shifts the rows by scrollOffset, which
 * computeScrollLimits keeps within 0..maxScroll. Both the renderer and the click handler lay rows
 * out from LIST_TOP - scrollOffset in steps of ROW_H, so they agree on where each row is.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.keybind.KeybindManager;

import java.util.List;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Keybind editor screen listing all registered actions.
 * Click an action to start listening for a key press, then it binds.
 */
public class HeroKeybindScreen extends class_437 {

    /**
     * Top of the list area; it sits below the 30 px header strip, and the rows and the clickable
     * viewport both start here.
     */
    private static final int LIST_TOP = 42;
    private static final int ROW_H = 24;
    /**
     * Space kept free below the list for the bottom buttons; rows inside it are neither drawn nor
     * clickable.
     */
    private static final int LIST_BOTTOM_PAD = 36;
    /** GLFW_KEY_ESCAPE. */
    private static final int ESC_KEY = 256;

    private final KeybindManager keybinds;
    private final class_437 parent;

    /** Currently listening action (null = none). */
    private String listeningAction = null;
    private int scrollOffset = 0;
    private int maxScroll = 0;

    public HeroKeybindScreen() {
        this(null);
    }

    public HeroKeybindScreen(class_437 parent) {
        super(class_2561.method_43470("Keybind Editor"));
        this.parent = parent;
        // Can be null; every use below checks for it, and the renderer then shows an unavailable
        // message instead of rows.
        this.keybinds = MiveTixMod.getKeybindManager();
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Reset all button at bottom-left
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Reset All"), b -> {
                    if (keybinds != null) keybinds.resetAll();
                    rebuild();
                })
                .method_46433(8, field_22790 - 28)
                .method_46437(80, 20).method_46431());

        // Back button at bottom-right
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Back"), b -> method_25419())
                .method_46433(field_22789 - 60, field_22790 - 28)
                .method_46437(52, 20).method_46431());

        // Runs on every build, so the rebuild that follows a reset or rebind clamps the scroll to
        // the current row count.
        computeScrollLimits();
    }

    private void rebuild() {
        this.method_37067();
        this.method_25426();
    }

    @Override
    public void method_25419() {
        listeningAction = null;
        this.field_22787.method_1507(parent != null ? parent : null);
    }

    private void computeScrollLimits() {
        int rows = (keybinds != null) ? keybinds.getActions().size() : 0;
        int visible = Math.max(0, field_22790 - LIST_TOP - LIST_BOTTOM_PAD);
        // With height 240, 240-42-36 = 162 px are visible; 10 rows need 240 px, so maxScroll is
        // 78, and the current offset is then clamped into 0..78.
        maxScroll = Math.max(0, (rows * ROW_H) - visible);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public void method_25394(class_332 gui, int mouseX, int mouseY, float delta) {
        super.method_25420(gui, mouseX, mouseY, delta);

        // Background + header strip
        gui.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);
        gui.method_25294(0, 29, field_22789, 30, 0xFF2A2A4A);

        DrawStringCompat.draw(gui, field_22793,
                class_2561.method_43470("§lKeybind Editor"), 10, 8, 0xFF7C3AED);

        String hint = (listeningAction != null)
                ? "§eListening: press a key for " + listeningAction + " (ESC cancels)"
                : "§7Click a row to rebind · click Reset on a row to restore its default";
        DrawStringCompat.draw(gui, field_22793,
                class_2561.method_43470(hint), 10, 18, 0xFF6B7280);

        if (keybinds == null) {
            DrawStringCompat.draw(gui, field_22793,
                    class_2561.method_43470("§cKeybind manager unavailable"), 10, LIST_TOP + 4, 0xFFEF4444);
            super.method_25394(gui, mouseX, mouseY, delta);
            return;
        }

        List<String> actions = keybinds.getActions();
        Map<String, Integer> bindings = keybinds.getBindings();

        // y advances for every action, drawn or not, so row positions match the ones the click
        // handler computes.
        int y = LIST_TOP - scrollOffset;
        for (String action : actions) {
            int key = bindings.getOrDefault(action, -1);
            boolean listening = action.equals(listeningAction);

            List<String> conflicts = keybinds.findConflicts(key);
            // An unbound action (-1) is never marked, and a key used only by this action itself is
            // not a conflict.
            boolean conflicted = key != -1 && conflicts.stream().anyMatch(c -> !c.equals(action));

            // A row is drawn when any part of it overlaps the band between LIST_TOP and the bottom
            // pad.
            boolean inView = (y + ROW_H) > LIST_TOP && y < field_22790 - LIST_BOTTOM_PAD;
            if (inView) {
                boolean hover = mouseX >= 8 && mouseX <= field_22789 - 8
                        && mouseY >= y && mouseY <= y + ROW_H - 2;

                // Background priority is listening, then conflict, then hover, then default.
                int bg = listening ? 0x40FBBF24
                        : conflicted ? 0x30EF4444
                        : hover      ? 0xFF252545
                        : 0xFF1E1E35;
                // Each row box is ROW_H-2 = 22 px tall, leaving a 2 px gap before the next row.
                gui.method_25294(8, y, field_22789 - 8, y + ROW_H - 2, bg);

                // Bottom separator line
                gui.method_25294(8, y + ROW_H - 3, field_22789 - 8, y + ROW_H - 2,
                        conflicted ? 0xFFEF4444 : 0xFF2A2A4A);

                // Action name + description
                String label = action + "  §8(" + keybinds.getDescription(action) + ")";
                DrawStringCompat.draw(gui, field_22793,
                        class_2561.method_43470(label), 14, y + 4,
                        listening ? 0xFFFBBF24 : 0xFFFFFFFF);

                // Current key (right side)
                String keyLabel = listening ? "§e..." : KeybindManager.keyName(key);
                if (conflicted) keyLabel = "§c" + keyLabel + " §c(conflict)";
                DrawStringCompat.draw(gui, field_22793, class_2561.method_43470(keyLabel),
                        field_22789 - 130, y + 4,
                        conflicted ? 0xFFEF4444 : (listening ? 0xFFFBBF24 : 0xFF22C55E));

                // "Reset" text button (right side, next to key)
                DrawStringCompat.draw(gui, field_22793,
                        class_2561.method_43470("§7Reset"), field_22789 - 58, y + 4,
                        0xFF6B7280);
            }
            y += ROW_H;
        }

        if (actions.isEmpty()) {
            DrawStringCompat.draw(gui, field_22793,
                    class_2561.method_43470("§7No keybinds registered"), 14, LIST_TOP + 4, 0xFF6B7280);
        }

        super.method_25394(gui, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();
        // Only left presses are handled here; presses above y 18 also pass straight to the
        // superclass.
        if (button != 0 || keybinds == null || mouseY < 18) return super.method_25402(event, doubleClick);

        List<String> actions = keybinds.getActions();
        int y = LIST_TOP - scrollOffset;
        for (String action : actions) {
            // A hit must lie in the row and also inside the visible list band, so a row partly
            // scrolled out responds only in its visible part.
            if (mouseX >= 8 && mouseX <= field_22789 - 8
                    && mouseY >= LIST_TOP && mouseY < field_22790 - LIST_BOTTOM_PAD
                    && mouseY >= y && mouseY <= y + ROW_H - 2) {
                // The rightmost 64 px, where the Reset text is drawn at width-58, resets the row;
                // the key label at width-130 falls outside this zone, so clicking it starts
                // listening.
                if (mouseX >= field_22789 - 64) {
                    keybinds.resetBinding(action);
                    rebuild();
                    return true;
                }
                // Only marks the row; the binding changes later, in the key handler.
                listeningAction = action;
                return true;
            }
            y += ROW_H;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        if (listeningAction != null) {
            // Cancels without changing the binding.
            if (key == ESC_KEY) {
                listeningAction = null;
                return true;
            }
            // Any other key is bound, even one another action already uses; such clashes then show
            // as conflicts when rendered.
            if (keybinds != null) keybinds.rebind(listeningAction, key);
            listeningAction = null;
            rebuild();
            return true;
        }
        // When not listening, keys go to the superclass, so ESC follows its usual handling there.
        return super.method_25404(event);
    }

    public boolean method_25401(double mx, double my, double scrollX, double scrollY) {
        // Limits are recomputed before applying the step, so they match the current action count
        // and height.
        computeScrollLimits();
        // A scroll of +1 moves the offset back by one row of 24 px: offset 48 becomes 24, and
        // offset 10 becomes 0.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) (scrollY * ROW_H)));
        return true;
    }
}
