/*
 * Replaces the field of view that GameRenderer.getFov returns while zoom is enabled. On every call
 * the vanilla value is first stored in ZoomFeature.currentFov. When zoom is on, that value is
 * scaled by ZoomMath.zoomedFov using the current zoom level and returned instead.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.feature.zoom.ZoomMath;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public class ZoomMixin {

  private static final Logger log = LoggerFactory.getLogger(ZoomMixin.class);

  @Inject(method = "getFov", at = @At("RETURN"), cancellable = true, require = 0)
  private void onGetFov(Camera camera, float tickDelta, boolean changingFov,
      CallbackInfoReturnable<Float> cir) {
    try {
      // The zoom animation advances once per getFov call, before the zoom level is read below.
      ZoomFeature.tickAnimation();
      // If there is no return value, 90 degrees is used as the base.
      float baseFov = cir.getReturnValue() == null ? 90f : cir.getReturnValue();
      ZoomFeature.currentFov = baseFov;
      if (ZoomFeature.isEnabled()) {
        float zoomed =
            (float) ZoomMath.zoomedFov(ZoomFeature.currentFov, ZoomFeature.getZoomLevel());
        cir.setReturnValue(zoomed);
      }
    } catch (Exception exception) {
      log.warn("ZoomMixin injection failed", exception);
    }
  }
}
