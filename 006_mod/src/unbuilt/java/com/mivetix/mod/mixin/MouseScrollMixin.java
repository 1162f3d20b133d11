/*
 * Intercepts scroll events at the head of class_312's scroll callback and offers the vertical
 * offset to ZoomFeature. When ZoomFeature reports the scroll as used, the event is cancelled so
 * the game's own scroll handling never runs.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.zoom.ZoomFeature;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseScrollMixin {
    private static final Logger log = LoggerFactory.getLogger(MouseScrollMixin.class);

    @Inject(method = "method_1598(JDD)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void onScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        try {
        class_310 mc = class_310.method_1551();
        // Returns early, leaving the scroll to the game, when the client instance is null or its
        // field_1755 is set.
        if (mc == null || mc.field_1755 != null) return;

            if (ZoomFeature.applyScroll(vertical)) {
                // This cancel only works because the annotation sets cancellable = true; the
                // original method body is then skipped.
                ci.cancel();
            }
        } catch (Exception e) {
            log.warn("MouseScrollMixin injection failed", e);
        }
    }
}
