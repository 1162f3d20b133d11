package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class RenderHUDMixin {
    private static final Logger log = LoggerFactory.getLogger(RenderHUDMixin.class);

    /**
     * Hooks HEAD of this render method with its draw context and tick counter; require = 0 skips
     * it if absent.
     */
    @Inject(method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At("HEAD"), require = 0)
    private void onRender(class_332 context, class_9779 tickCounter, CallbackInfo ci) {}
}
