// Stand-in for the game client's options: the vanilla key mappings the mod reads, gamma, fov and render distance.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Arrays;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyAttack =
            new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse =
            new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, "key.categories.multiplayer");
    public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", 291, "key.categories.misc");
    /** Every mapping the game knows; KeyBindingHelper appends the mod's. */
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump,
            keyChat, keyScreenshot};

    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.5);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);

    public OptionInstance<Double> gamma() { return gamma; }

    public OptionInstance<Integer> fov() { return fov; }

    public OptionInstance<Integer> renderDistance() { return renderDistance; }

    /**
     * This is always the player's own setting here, while the game's client also caps it by the
     * render distance a server sends, when one is set.
     */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }

    /** Adds a mapping (the loader's key binding registration). */
    public void addKeyMapping(KeyMapping mapping) {
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = mapping;
    }

    /** Each mapping bound to this key counts one click. */
    public void clickKey(InputConstants.Key key) {
        for (KeyMapping m : keyMappings) if (m.matches(key)) m.click();
    }

    /** Each mapping bound to this key is held or let go. */
    public void setKey(InputConstants.Key key, boolean down) {
        for (KeyMapping m : keyMappings) if (m.matches(key)) m.setDown(down);
    }
}
