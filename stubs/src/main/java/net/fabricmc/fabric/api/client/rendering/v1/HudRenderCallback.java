// Stand-in for the loader API's HUD render event: Gui.render fires EVENT each frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = Event.create(listeners -> (graphics, delta) -> {
        for (HudRenderCallback l : listeners) l.onHudRender(graphics, delta);
    });

    void onHudRender(GuiGraphics graphics, DeltaTracker delta);
}
