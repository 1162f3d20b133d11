/*
 * Sits between the game's screen input methods and the Hero screens: each mouse override first
 * gives the event to the inherited widget handling and only then calls the matching hook.
 * Subclasses override hooks alone and never the game's event methods. Every mouse event is
 * reported as handled, even when the hook does nothing, so the game never offers it elsewhere.
 * Keys run in the opposite order, with the hook deciding whether the inherited key handling runs
 * at all.
 */
package com.mivetix.mod.screen.compat;

import com.mivetix.mod.compat.HeroScreenCompat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Base of the Hero screens. Rendering comes from {@link HeroScreenCompat} (renderHero,
 * renderSuperHero, renderBackgroundHero and the extractRenderState bridge); this class adds the
 * {@code render} hook and turns the game's mouse and key events into the version-neutral hooks
 * {@link #onPress}, {@link #onRelease}, {@link #onDrag}, {@link #onScroll} and {@link #onKey}.
 *
 * <p>Widgets come first for clicks, drags and scrolls: a hook only sees what no widget took, so
 * a button drawn over a screen's own area is never clicked twice. Keys go the other way: onKey
 * runs first, and returning false passes the key on to the focused widget (and Escape to
 * onClose).</p>
 *
 * <p>The input forms bridged are {@code (double, double, int)} for the mouse and
 * {@code (int, int, int)} for keys; the event-record forms of newer game versions are not.</p>
 */
public abstract class InputCompatScreen extends HeroScreenCompat {

    protected InputCompatScreen(Component title) {
        super(title);
    }

    /** The older render hook, drawn straight into the given graphics. */
    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        // All drawing goes through renderHero, so a subclass draws the same way whichever render
        // entry point the game calls.
        renderHero(gui, mouseX, mouseY, partialTicks);
    }

    // ---- hooks: subclasses override what they need ----

    /** A mouse button went down where no widget took it. */
    protected void onPress(double mouseX, double mouseY, int button) {}

    /** A mouse button came up; called for every release, so drag state can always be cleared. */
    protected void onRelease(double mouseX, double mouseY, int button) {}

    /** The mouse moved with a button held, outside a widget drag. */
    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {}

    /** Vertical wheel movement (positive is up) that no widget took. */
    protected void onScroll(double mouseX, double mouseY, double amount) {}

    /** A key press; true when handled, false to hand it to the focused widget. */
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    // ---- game events ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // When a widget takes the click, true returns here and onPress never runs. A button over
        // the screen's own area is therefore pressed once and not also handled by the screen.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        onPress(mouseX, mouseY, button);
        // Reported as handled even if onPress ignored it, so clicks on empty areas stop here.
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The result of super is ignored and onRelease always runs, so a widget's release and the
        // screen's own drag state both end on the same event.
        super.mouseReleased(mouseX, mouseY, button);
        onRelease(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A widget drag takes priority. onDrag only sees movement that no widget consumed.
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        onDrag(mouseX, mouseY, button, dragX, dragY);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        // Only the vertical amount reaches onScroll. Horizontal movement is used only if a widget
        // takes it in super.mouseScrolled.
        onScroll(mouseX, mouseY, scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // onKey runs before super.keyPressed, so a screen can claim keys, Escape included, before
        // focused widgets or onClose see them.
        if (onKey(keyCode, scanCode, modifiers)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
