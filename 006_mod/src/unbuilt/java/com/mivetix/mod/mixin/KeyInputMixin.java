/*
 * Logs each keyboard event that reaches class_309's method_1466 callback, at the head of the
 * method, with the key code, action and modifier bits.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public class KeyInputMixin {
    private static final Logger log = LoggerFactory.getLogger(KeyInputMixin.class);

    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), require = 0)
    private void onKeyPress(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        try {
            // Runs on every key event the callback receives, so this logs at info level each time;
            // the window handle and scancode are not logged.
            log.info("Key event: key={}, action={}, mods={}", key, action, modifiers);
        } catch (Exception e) {
            log.warn("KeyInputMixin injection failed", e);
        }
    }
}
