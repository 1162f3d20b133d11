/*
 * Adjusts the float result of class_757's method_3196 after the original has computed it. The
 * result is stored in ZoomFeature.currentFov, and while zoom is enabled it is replaced by
 * ZoomMath's zoomed value for the current zoom level. The zoom animation is advanced on every
 * call, before the enabled check.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.feature.zoom.ZoomMath;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public class ZoomMixin {
    private static final Logger log = LoggerFactory.getLogger(ZoomMixin.class);

    @Inject(method = "method_3196(Lnet/minecraft/class_4184;FZ)F",
            at = @At("RETURN"), cancellable = true, require = 0)
    private void onGetFov(class_4184 camera, float tickDelta, boolean changingFov,
                          CallbackInfoReturnable<Float> cir) {
        try {
            // Advanced before the enabled check, so it is ticked on every call whether zoom is on
            // or off.
            ZoomFeature.tickAnimation();
            Float baseFov = cir.getReturnValue();
            // A null result falls back to 90.0 so currentFov always holds a number.
            ZoomFeature.currentFov = baseFov == null ? 90.0 : baseFov.doubleValue();

            if (ZoomFeature.isEnabled()) {
                double zoomed = ZoomMath.zoomedFov(ZoomFeature.currentFov, ZoomFeature.getZoomLevel());
                // Cast back to float because the target returns float; setting the value at RETURN
                // replaces the original result.
                cir.setReturnValue((float) zoomed);
            }
        } catch (Exception e) {
            // If anything throws before setReturnValue, the original field of view is kept
            // unchanged.
            log.warn("ZoomMixin injection failed", e);
        }
    }
}
