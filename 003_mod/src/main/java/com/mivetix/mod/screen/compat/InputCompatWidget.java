/*
 * Adapts the game's abstract widget to two simpler abstract methods, one for drawing and one for
 * clicks. Subclasses implement only these. The game's renderWidget and mouseClicked are final
 * routes into them.
 */
package com.mivetix.mod.screen.compat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Base of the Hero widgets: maps the game's widget drawing and click events onto
 * {@link #renderWidgetHero} and {@link #onPress}, which take any mouse button.
 */
public abstract class InputCompatWidget extends AbstractWidget {

    protected InputCompatWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** A click inside the widget with any button. */
    protected abstract void onPress(double mouseX, double mouseY, int button);

    protected abstract void renderWidgetHero(GuiGraphics gui, int mouseX, int mouseY, float delta);

    @Override
    protected void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        // Subclasses draw only through renderWidgetHero. Overriding renderWidget again would
        // bypass it.
        renderWidgetHero(gui, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // isMouseOver is false for an inactive or hidden widget.
        if (!isMouseOver(mouseX, mouseY)) return false;
        // Every button reaches onPress. Returning true tells InputCompatScreen's
        // super.mouseClicked that a widget took the click, so the screen's own onPress is skipped.
        onPress(mouseX, mouseY, button);
        return true;
    }
}
