/*
 * Builds a settings screen whose widgets read and write accessibility settings through
 * AccessibilityBridge, and each change is saved at once with FeatureRegistry.save(). init lays the
 * widgets out top to bottom with a running y coordinate. Color-blind mode buttons behave as a
 * group, so picking one clears and re-runs init to recolor every label, while each toggle only
 * relabels itself. The slider maps the scale range 0.5 to 4.0 onto its 0 to 1 position. Both
 * Escape and the Back button close the screen by setting no screen.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.accessibility.AccessibilityBridge;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class HeroAccessibilityScreen extends InputCompatScreen {

    /**
     * Bounds of the UI scale the slider can set; scaleToSlider and sliderToScale map this range
     * linearly to and from the slider's 0..1 position.
     */
    private static final double SCALE_MIN = 0.5;
    private static final double SCALE_MAX = 4.0;

    public HeroAccessibilityScreen() {
        super(Component.literal("Accessibility"));
    }

    @Override
    protected void init() {
        int x = 10;
        // Starts below the 30-pixel header band that renderHud fills, so no widget overlaps the
        // title.
        int y = 35;

        y += 10;

        int modeX = x;
        // One 60-pixel button per mode in a single row, each 62 pixels after the last; MODES and
        // MODE_LABELS are read with the same index, so a shorter MODE_LABELS throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < AccessibilityBridge.MODES.length; i++) {
            String mode = AccessibilityBridge.MODES[i];
            String label = AccessibilityBridge.MODE_LABELS[i];
            boolean active = mode.equals(AccessibilityBridge.getColorBlindMode());
            addRenderableWidget(Button.builder(modeLabel(label, active), btn -> {
                AccessibilityBridge.setColorBlindMode(mode);
                FeatureRegistry.save();
                // A mode button cannot recolor its siblings, so every widget is rebuilt from
                // current bridge state to move the active highlight onto the chosen mode.
                rebuildModeButtons();
            }).pos(modeX, y).size(60, 20).build());
            modeX += 62;
        }

        y += 28;

        // The toggle flips the bridge value and saves, then re-reads the value for its label, so
        // the label shows what the bridge holds after the setter ran.
        addRenderableWidget(Button.builder(toggleLabel("High Contrast", AccessibilityBridge.isHighContrast()), btn -> {
            AccessibilityBridge.setHighContrast(!AccessibilityBridge.isHighContrast());
            FeatureRegistry.save();
            btn.setMessage(toggleLabel("High Contrast", AccessibilityBridge.isHighContrast()));
        }).pos(x, y).size(160, 20).build());

        y += 22;

        addRenderableWidget(Button.builder(toggleLabel("Reduced Motion", AccessibilityBridge.isReducedMotion()), btn -> {
            AccessibilityBridge.setReducedMotion(!AccessibilityBridge.isReducedMotion());
            FeatureRegistry.save();
            btn.setMessage(toggleLabel("Reduced Motion", AccessibilityBridge.isReducedMotion()));
        }).pos(x, y).size(160, 20).build());

        y += 22;

        // The starting position comes from the current scale; for example, a scale of 1.0 gives
        // (1.0 - 0.5) / 3.5 ≈ 0.143.
        addRenderableWidget(new AbstractSliderButton(x, y, 160, 20,
                Component.literal(sliderLabel()), scaleToSlider(AccessibilityBridge.getUiScale())) {
            @Override
            protected void updateMessage() {
                // Reads the scale back from the bridge rather than formatting value, so the label
                // shows what applyValue stored, with two decimals, such as "UI Scale: 2.25x".
                setMessage(Component.literal(sliderLabel()));
            }

            @Override
            protected void applyValue() {
                // Converts the 0..1 position back to a scale, so 0.5 gives 0.5 + 0.5 * 3.5 = 2.25;
                // saving runs on every value change, including each step of a drag.
                AccessibilityBridge.setUiScale(sliderToScale(value));
                FeatureRegistry.save();
            }
        });

        y += 22;

        addRenderableWidget(Button.builder(toggleLabel("Screen Reader", AccessibilityBridge.isScreenReaderEnabled()), btn -> {
            AccessibilityBridge.setScreenReaderEnabled(!AccessibilityBridge.isScreenReaderEnabled());
            FeatureRegistry.save();
            btn.setMessage(toggleLabel("Screen Reader", AccessibilityBridge.isScreenReaderEnabled()));
        }).pos(x, y).size(160, 20).build());

        y += 22;

        addRenderableWidget(Button.builder(toggleLabel("Keyboard Navigation", AccessibilityBridge.isKeyboardNavigationEnabled()), btn -> {
            AccessibilityBridge.setKeyboardNavigation(!AccessibilityBridge.isKeyboardNavigationEnabled());
            FeatureRegistry.save();
            btn.setMessage(toggleLabel("Keyboard Navigation", AccessibilityBridge.isKeyboardNavigationEnabled()));
        }).pos(x, y).size(160, 20).build());

        // Positioned from the screen width so it stays 10 pixels from the right edge.
        addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            McCompat.setScreen(minecraft, null);
        }).pos(width - 60, 5).size(50, 20).build());
    }

    private void rebuildModeButtons() {
        // Clearing first is required because init only adds widgets; without it each rebuild would
        // stack duplicates on top of the old ones.
        clearWidgets();
        init();
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);

        // Fills and text are drawn before renderSuperHero, so whatever it draws lands on top of
        // them.
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, font, Component.literal("§lMiveTix §7Accessibility"), 10, 8, 0xFF7C3AED);

        DrawStringCompat.draw(gui, font, Component.literal("§7Color Blind Mode:"), 10, 59, 0xFF6B7280);
        DrawStringCompat.draw(gui, font, Component.literal("§7Changes apply immediately"), 10, height - 18, 0xFF6B7280);

        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    private static Component toggleLabel(String name, boolean enabled) {
        // Adds a formatting code before ON or OFF so the two states show in different colors.
        return Component.literal(name + ": " + (enabled ? "§aON" : "§cOFF"));
    }

    private static Component modeLabel(String label, boolean active) {
        return Component.literal((active ? "§a" : "§7") + label);
    }

    private static String sliderLabel() {
        return "UI Scale: " + String.format("%.2f", AccessibilityBridge.getUiScale()) + "x";
    }

    private static double scaleToSlider(double scale) {
        // Exact inverse of sliderToScale; a scale outside 0.5..4.0 maps outside 0..1, so 0.5 maps
        // to 0 and 4.0 maps to 1.
        return (scale - SCALE_MIN) / (SCALE_MAX - SCALE_MIN);
    }

    private static double sliderToScale(double slider) {
        return SCALE_MIN + slider * (SCALE_MAX - SCALE_MIN);
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // GLFW_KEY_ESCAPE
            McCompat.setScreen(minecraft, null);
            // Returning true marks Escape as consumed; any other key returns false and is left
            // unhandled.
            return true;
        }
        return false;
    }
}
