// Stand-in for the game client's mouse handler: onButton and onScroll are mixin targets (HEAD); they route to the screen or the game; turnPlayer turns the player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double xpos() { return x; }

    public double ypos() { return y; }

    /** Moves the pointer; with a button held and a screen open this is a drag. */
    public void onMove(long window, double newX, double newY) {
        double dx = newX - x;
        double dy = newY - y;
        x = newX;
        y = newY;
        if (heldButton >= 0 && minecraft.screen != null) {
            minecraft.screen.mouseDragged(x, y, heldButton, dx, dy);
        }
    }

    /** The mouse moved by dx, dy in play (pointer grabbed): it turns the player, at the default sensitivity 1:1. */
    public void turnPlayer(double dx, double dy) {
        if (minecraft.screen == null && minecraft.player != null) minecraft.player.turn(dx, dy);
    }

    /** A button went down (action 1) or up (action 0). */
    public void onButton(long window, MouseButtonInfo buttonInfo, int action) {
        if (com.mivetix.stubs.Mixins.atHead(this, "onButton", window, buttonInfo, action)) return;
        int button = buttonInfo.button();
        heldButton = action == 1 ? button : -1;
        if (minecraft.screen != null) {
            if (action == 1) minecraft.screen.mouseClicked(x, y, button);
            else minecraft.screen.mouseReleased(x, y, button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        minecraft.options.setKey(key, action == 1);
        if (action == 1) minecraft.options.clickKey(key);
    }

    /** A wheel turn: the screen scrolls, or the hotbar slot changes in play. */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (com.mivetix.stubs.Mixins.atHead(this, "onScroll", window, xOffset, yOffset)) return;
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(x, y, xOffset, yOffset);
        } else if (minecraft.player != null && yOffset != 0) {
            var inv = minecraft.player.getInventory();
            // Each wheel event moves exactly one slot, whatever its size: slot 0 with yOffset 2.5
            // gives floorMod(0 - 1, 9) = 8. The game scales by scroll sensitivity and adds up
            // fractional steps.
            int slot = Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(yOffset), 9);
            inv.setSelectedSlot(slot);
        }
    }
}
