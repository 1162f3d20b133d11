// Stand-in for the game client's keyboard handler: keyPress (a mixin target, HEAD) routes keys to the screen or the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;

    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** A key went down (event action 1) or up (action 0). */
    public void keyPress(long window, int keyCode, KeyEvent event) {
        if (com.mivetix.stubs.Mixins.atHead(this, "keyPress", window, keyCode, event)) return;
        int action = event.action();
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        if (action == PRESS && minecraft.screen != null) {
            minecraft.screen.keyPressed(keyCode, event.scancode(), event.modifiers());
            return;
        }
        // Without a screen the key drives the bound mappings, as in play.
        minecraft.options.setKey(key, action == PRESS);
        if (action == PRESS) minecraft.options.clickKey(key);
    }

    /** Text typed while a screen is open. */
    public void charTyped(long window, char c, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped(c, modifiers);
    }

    /**
     * The text is only kept in this field and its length noted; the game puts it on the system
     * clipboard.
     */
    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
        com.mivetix.stubs.StandInGame.note("clipboard set (" + clipboard.length() + " chars)");
    }

    public String getClipboard() { return clipboard; }
}
