package com.mivetix.mod.compat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;

/**
 * Passive mob checks.
 */
public final class PassiveMobCompat {
    private PassiveMobCompat() {}

    /** True for water animals, iron golems and snow golems. */
    public static boolean versionPassive(Entity e) {
        // Only these three types count; any other entity, including null, gives false.
        return e instanceof WaterAnimal || e instanceof IronGolem || e instanceof SnowGolem;
    }
}
