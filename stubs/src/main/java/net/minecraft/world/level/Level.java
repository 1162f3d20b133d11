// Stand-in for the game's world: a dimension and a clock.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:overworld");

    /**
     * Always the overworld here, unlike the game's levels.
     */
    public ResourceKey<Level> dimension() { return OVERWORLD; }

    /** The time of day in the overworld, in ticks. */
    public abstract long getOverworldClockTime();
}
