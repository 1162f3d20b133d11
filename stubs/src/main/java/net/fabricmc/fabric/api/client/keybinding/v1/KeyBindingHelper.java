// Stand-in for the loader API's key binding registration: a registered KeyMapping joins the game's options and gets key presses.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyBindingHelper {
    private static final List<KeyMapping> PENDING = new ArrayList<>();

    private KeyBindingHelper() {}

    /** Adds the mapping to the game's options (or keeps it until the game exists); returns it. */
    public static KeyMapping registerKeyBinding(KeyMapping mapping) {
        // Nothing here checks for a mapping name that was registered before; the loader API's
        // registration throws when a name is repeated.
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.options.addKeyMapping(mapping);
        else PENDING.add(mapping);
        return mapping;
    }

    /** Called when the game starts: the mappings registered before it existed join its options. */
    public static void addPending(Minecraft mc) {
        for (KeyMapping m : PENDING) mc.options.addKeyMapping(m);
        PENDING.clear();
    }
}
