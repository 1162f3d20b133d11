/*
 * A class_437 base whose method_25394 always forwards to the abstract renderHero, so subclasses
 * put their drawing there. The two protected helpers call the superclass versions directly,
 * letting renderHero reach the inherited drawing without passing back through the override.
 */
package com.mivetix.mod.compat;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Mixin 安全的 Screen 基类。
 *
 * 子类实现 renderHero，method_25394 只把调用转发给 renderHero 一次。
 * 需要原版渲染时使用 renderSuperHero，需要背景时使用 renderBackgroundHero。
 */
public abstract class HeroScreenCompat extends class_437 {

    protected HeroScreenCompat(class_2561 title) {
        super(title);
    }

    /**
     * 每个子类只实现一个方法，保证渲染只发起一次。
     */
    public abstract void renderHero(class_332 gui, int mouseX, int mouseY, float delta);

    /**
     * 统一入口：转发给 renderHero。
     */
    @Override
    public void method_25394(class_332 gui, int mouseX, int mouseY, float delta) {
        renderHero(gui, mouseX, mouseY, delta);
    }

    /**
     * 内部逻辑：需要显式渲染底图时使用。
     */
    protected void renderBackgroundHero(class_332 gui, int mouseX, int mouseY, float delta) {
        super.method_25420(gui, mouseX, mouseY, delta);
    }

    /**
     * 替代 super.method_25394()：直接调用原版 Screen 渲染，不经过 renderHero。
     */
    protected void renderSuperHero(class_332 gui, int mouseX, int mouseY, float delta) {
        // Calling this.method_25394 from renderHero would re-enter renderHero endlessly; using
        // super here bypasses the override.
        super.method_25394(gui, mouseX, mouseY, delta);
    }
}
