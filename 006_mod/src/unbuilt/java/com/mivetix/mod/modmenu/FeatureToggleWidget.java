/*
 * Draws one feature row with its name, its description and a sliding on/off switch, and flips that
 * feature when clicked. A left click inverts the local state, writes it to FeatureRegistry, saves
 * the registry and then runs the caller's onChange callback. Each frame eases togglePosition
 * toward 0 or 1, and the knob's x is derived from it, so the knob slides instead of jumping.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.screen.compat.InputCompatWidget;
import com.mivetix.mod.ui.AnimationUtil;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6382;

/**
 * An animated toggle widget for individual features.
 */
public class FeatureToggleWidget extends InputCompatWidget {
    private final FeatureRegistry.Feature feature;
    private boolean enabled;
    /**
     * Ranges from 0 for off to 1 for on; the constructor starts it at the target, so a new widget
     * does not animate on its first draw.
     */
    private float togglePosition = 0f;
    /**
     * Run after each click-driven change and save; it is called without a null check, so it must
     * not be null.
     */
    private final Runnable onChange;

    public FeatureToggleWidget(int x, int y, int w, int h, FeatureRegistry.Feature feature,
                               boolean initialEnabled, Runnable onChange) {
        super(x, y, w, h, class_2561.method_43470(feature.name()));
        this.feature = feature;
        this.enabled = initialEnabled;
        this.togglePosition = initialEnabled ? 1f : 0f;
        this.onChange = onChange;
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only button 0 toggles; any other mouse button does nothing.
        if (button == 0) {
            enabled = !enabled;
            FeatureRegistry.setEnabled(feature.id(), enabled);
            // Saved on every click, so each toggle persists at once rather than when the menu
            // closes.
            FeatureRegistry.save();
            onChange.run();
        }
    }

    @Override
    protected void renderWidgetHero(class_332 g, int mx, int my, float delta) {
        class_310 mc = class_310.method_1551();
        float animDelta = AnimationUtil.getDelta();

        // Smooth toggle animation
        togglePosition = AnimationUtil.lerp(togglePosition, enabled ? 1f : 0f, animDelta * 10f);

        // Background
        int bgColor = method_49606()
            ? 0xFF252545
            : 0xFF1E1E35;
        g.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, bgColor);

        // Bottom border
        g.method_25294(method_46426(), method_46427() + field_22759 - 1,
                method_46426() + field_22758, method_46427() + field_22759, 0xFF2A2A4A);

        // Feature name (top)
        String status = enabled ? "\u00A7f" : "\u00A77";
        // The colour code prefixed to the name makes it brighter when enabled than when disabled.
        DrawStringCompat.draw(g, mc.field_1772, status + feature.name(), method_46426() + 6, method_46427() + 5, -1);

        // Description (bottom, darker)
        DrawStringCompat.draw(g, mc.field_1772, "\u00A78" + feature.description(), method_46426() + 6, method_46427() + 17, 0xFF6B7280);

        // Toggle switch on right
        int toggleX = method_46426() + field_22758 - 38;
        int toggleY = method_46427() + 6;
        int toggleW = 32;
        int toggleH = 16;

        // Interpolate toggle knob position
        int knobX = (int)(toggleX + 4 + togglePosition * (toggleW - 18));

        int bgToggle = enabled ? 0xFF22C55E : 0xFF4B5563;

        // Toggle track
        g.method_25294(toggleX, toggleY, toggleX + toggleW, toggleY + toggleH, 0xFF0A0A0F);
        g.method_25294(toggleX + 1, toggleY + 1, toggleX + toggleW - 1, toggleY + toggleH - 1, bgToggle);

        // Toggle knob
        g.method_25294(knobX, toggleY + 3, knobX + 10, toggleY + 13, -1);
    }

    @Override
    protected void method_47399(class_6382 narration) {
        this.method_37021(narration);
    }

    /**
     * Reflects only clicks made through this widget; changes made to FeatureRegistry elsewhere are
     * not picked up here.
     */
    public boolean isFeatureEnabled() {
        return enabled;
    }

    public String getFeatureId() {
        return feature.id();
    }
}
