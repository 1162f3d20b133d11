/*
 * Bridges the screen's extract-based render hooks to a GuiGraphics drawing method. Each
 * render-state extraction wraps the given extractor in a new GuiGraphics and passes it to the
 * subclass's renderHero. The two helpers unwrap it again to reach the default background and
 * widget rendering.
 */
package com.mivetix.mod.compat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base class for MiveTix GUI screens.
 */
public abstract class HeroScreenCompat extends Screen {

    protected HeroScreenCompat(Component title) {
        super(title);
    }

    /**
     * Main rendering method. Implemented by subclasses.
     */
    public abstract void renderHero(GuiGraphics gui, int mouseX, int mouseY, float partialTicks);

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTicks) {
        renderHero(new GuiGraphics(extractor), mouseX, mouseY, partialTicks);
    }

    /** Background: the default screen background. */
    protected void renderBackgroundHero(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        super.extractBackground(gui.extractor(), mouseX, mouseY, partialTicks);
    }

    /**
     * Renders the default screen contents (widgets).
     */
    protected void renderSuperHero(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        // The super call is required: calling this class's own extractRenderState would wrap the
        // extractor again and re-enter renderHero endlessly.
        super.extractRenderState(gui.extractor(), mouseX, mouseY, partialTicks);
    }

}
