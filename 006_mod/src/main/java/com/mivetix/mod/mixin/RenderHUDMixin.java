/*
 * Injects an empty callback at the start of the in-game HUD render method, which receives the
 * GuiGraphics drawing context and the DeltaTracker frame timing.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.DeltaTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class RenderHUDMixin {
    private static final Logger log = LoggerFactory.getLogger(RenderHUDMixin.class);

    /**
     * The descriptor must match the render signature exactly, GuiGraphics then DeltaTracker
     * returning void; require = 0 lets a mismatch pass without error.
     */
    @Inject(method = "render(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V",
            at = @At("HEAD"), require = 0)
    private void onRender(GuiGraphics context, DeltaTracker tickCounter, CallbackInfo ci) {}
}
