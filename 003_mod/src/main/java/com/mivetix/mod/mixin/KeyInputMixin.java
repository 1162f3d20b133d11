/*
 * Logs the key code of every keyboard press by hooking the start of KeyboardHandler.keyPress,
 * without changing or cancelling the game's own handling.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.client.KeyboardHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public class KeyInputMixin {

  private static final Logger log = LoggerFactory.getLogger(KeyInputMixin.class);

  /**
   * With require = 0, the game still loads if no keyPress with this signature is found, and the
   * hook never runs.
   */
  @Inject(method = "keyPress", at = @At("HEAD"), require = 0)
  private void onKeyPress(long window, int key, Object keyMapping, CallbackInfo ci) {
    try {
      log.info("Key event: key={}", key);
    } catch (Exception exception) {
      log.warn("KeyInputMixin injection failed", exception);
    }
  }
}
