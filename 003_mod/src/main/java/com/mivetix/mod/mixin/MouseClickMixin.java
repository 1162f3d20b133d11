/*
 * Passes in-game left and right mouse presses to the keystrokes overlay by hooking the start of
 * MouseHandler.onButton. Releases, other buttons and clicks made while any screen is open are
 * ignored. The callback is never cancelled, so vanilla click handling still runs afterward.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;
import com.mivetix.mod.mcbridge.McBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseClickMixin {

  private static final Logger log = LoggerFactory.getLogger(MouseClickMixin.class);
  /**
   * These are the raw GLFW codes: action 1 is a press, button 0 is left and button 1 is right.
   */
  private static final int GLFW_PRESS = 1;
  private static final int GLFW_MOUSE_BUTTON_LEFT = 0;
  private static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

  @Inject(
      method = "onButton",
      at = @At("HEAD"),
      require = 0)
  private void onButton(long window, MouseButtonInfo buttonInfo, int action, CallbackInfo ci) {
    try {
      if (action != GLFW_PRESS || buttonInfo == null) return;

      Minecraft mc = Minecraft.getInstance();
      // screenOpen is true whenever Minecraft.screen is non-null, so clicks in menus, inventories
      // or chat are not counted.
      if (mc != null && McBridge.screenOpen(mc)) {
        return;
      }
      int button = buttonInfo.button();
      if (button == GLFW_MOUSE_BUTTON_LEFT) {
        KeystrokesOverlay.onLeftClick();
      } else if (button == GLFW_MOUSE_BUTTON_RIGHT) {
        KeystrokesOverlay.onRightClick();
      }
    } catch (Exception exception) {
      log.warn("MouseClickMixin injection failed", exception);
    }
  }
}
