/*
 * Sends vertical scroll-wheel movement to the zoom feature while no screen is open. When the zoom
 * feature reports that it used the scroll, the vanilla onScroll handling is cancelled so the same
 * scroll does not act twice.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.mcbridge.McBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseScrollMixin {

    private static final Logger log = LoggerFactory.getLogger(MouseScrollMixin.class);

    @Inject(
            method = "onScroll",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private void onScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || McBridge.screenOpen(mc)) return;
            // Only a true result from applyScroll cancels the event; on false, vanilla onScroll
            // continues unchanged.
            if (ZoomFeature.applyScroll(yOffset)) {
                ci.cancel();
            }
        } catch (Exception exception) {
            log.warn("MouseScrollMixin injection failed", exception);
        }
    }
}
