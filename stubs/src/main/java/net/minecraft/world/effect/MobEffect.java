// Stand-in for the game's status effect type: a display name.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final String name;

    public MobEffect(String name) { this.name = name; }

    /**
     * This gives plain text, unlike the game's translatable effect name.
     */
    public Component getDisplayName() { return Component.literal(name); }
}
