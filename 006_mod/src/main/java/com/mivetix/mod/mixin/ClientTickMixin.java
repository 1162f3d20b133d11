/*
 * Injects an empty callback at the head of Minecraft.tick(), so it runs at the start of every
 * client tick and changes nothing.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class ClientTickMixin {
    private static final Logger log = LoggerFactory.getLogger(ClientTickMixin.class);

    /**
     * With require = 0, a descriptor that matches no method is skipped instead of stopping mixin
     * application at startup.
     */
    @Inject(method = "tick()V", at = @At("HEAD"), require = 0)
    private void onTick(CallbackInfo ci) {}
}
