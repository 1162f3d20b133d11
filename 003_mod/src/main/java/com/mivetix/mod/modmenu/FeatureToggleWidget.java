/*
 * Draws one mod menu row with a feature's name, its description and an animated on/off switch. A
 * left click flips the local flag, writes it to FeatureRegistry, saves the registry and then runs
 * the caller's onChange callback. Each render eases the switch knob toward the new state.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.screen.compat.InputCompatWidget;
import com.mivetix.mod.ui.AnimationUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class FeatureToggleWidget extends InputCompatWidget {
  private final FeatureRegistry.Feature feature;
  private boolean enabled;
  /**
   * Knob position runs from 0 (off, left) to 1 (on, right); it lags behind enabled and is eased
   * toward it on each render.
   */
  private float togglePosition = 0.0f;
  private final Runnable onChange;

  public FeatureToggleWidget(
      int x, int y, int width, int height, FeatureRegistry.Feature feature, boolean initialEnabled, Runnable onChange) {
    super(x, y, width, height, Component.literal(feature.name()));
    this.feature = feature;
    this.enabled = initialEnabled;
    // Starting at the matching end keeps the knob still when the row first appears.
    this.togglePosition = initialEnabled ? 1.0f : 0.0f;
    this.onChange = onChange;
  }

  @Override
  protected void onPress(double mouseX, double mouseY, int button) {
    if (button == 0) {
      enabled = !enabled;
      FeatureRegistry.setEnabled(feature.id(), enabled);
      FeatureRegistry.save();
      onChange.run();
    }
  }

  @Override
  protected void renderWidgetHero(GuiGraphics gui, int mouseX, int mouseY, float tickDelta) {
    Font font = Minecraft.getInstance().font;
    float dt = AnimationUtil.getDelta();
    // The easing step scales with the frame delta from AnimationUtil, multiplied by 10.
    togglePosition = AnimationUtil.lerp(togglePosition, enabled ? 1.0f : 0.0f, dt * 10.0f);

    int bg = isHovered() ? 0xFF252545 : 0xFF1E1E35;
    gui.fill(getX(), getY(), getX() + width, getY() + height, bg);
    gui.fill(getX(), getY() + height - 1, getX() + width, getY() + height, 0xFF2A2A4A);

    DrawStringCompat.draw(gui, font, (enabled ? "§f" : "§7") + feature.name(), getX() + 6, getY() + 5, 0xFFFFFFFF);
    DrawStringCompat.draw(gui, font, "§8" + feature.description(), getX() + 6, getY() + 17, 0xFF6B7280);

    int toggleX = getX() + width - 38;
    int toggleY = getY() + 6;
    int toggleW = 32;
    int toggleH = 16;
    // The knob travels toggleW - 18 = 14 pixels: it sits at toggleX + 4 at 0 and at toggleX + 18
    // at 1. Because it is 10 pixels wide, 4 pixels of track remain on its right.
    int knobX = (int) (toggleX + 4 + togglePosition * (toggleW - 18));
    int color = enabled ? 0xFF22C55E : 0xFF4B5563;
    gui.fill(toggleX, toggleY, toggleX + toggleW, toggleY + toggleH, 0xFF0A0A0F);
    gui.fill(toggleX + 1, toggleY + 1, toggleX + toggleW - 1, toggleY + toggleH - 1, color);
    gui.fill(knobX, toggleY + 3, knobX + 10, toggleY + 13, 0xFFFFFFFF);
  }

  protected void updateWidgetNarration(NarrationElementOutput narration) {
    defaultButtonNarrationText(narration);
  }

  public boolean isFeatureEnabled() {
    return enabled;
  }

  public String getFeatureId() {
    return feature.id();
  }
}
