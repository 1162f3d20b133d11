// Stand-in for the game client's HUD: render (a mixin target, HEAD) runs the HUD listeners; it keeps the chat lines and the overlay message.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private Component overlayMessage;
    private final java.util.List<String> chat = new java.util.ArrayList<>();
    private int chatRead;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Draws the HUD: the registered HUD callbacks, then the overlay message above the hotbar. */
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        if (com.mivetix.stubs.Mixins.atHead(this, "render", graphics, delta)) return;
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, delta);
        if (overlayMessage != null) {
            String text = overlayMessage.getString();
            int x = (graphics.guiWidth() - minecraft.font.width(text)) / 2;
            graphics.drawString(minecraft.font, text, x, graphics.guiHeight() - 68, 0xFFFFFFFF);
        }
    }

    /** The action-bar line above the hotbar. */
    public void setOverlayMessage(Component message, boolean animateColour) {
        // animateColour is ignored here, and the line stays until it is replaced, while the game's
        // HUD fades it out after a few seconds.
        overlayMessage = message;
        com.mivetix.stubs.StandInGame.note("overlay message: " + (message == null ? "" : message.getString()));
    }

    public Component getOverlayMessage() { return overlayMessage; }

    /** A line shown in the chat. */
    public synchronized void addChatLine(String line) { chat.add(line); }

    /** The chat lines added since the last call. */
    public synchronized java.util.List<String> takeNewChatLines() {
        java.util.List<String> lines = java.util.List.copyOf(chat.subList(chatRead, chat.size()));
        chatRead = chat.size();
        return lines;
    }
}
