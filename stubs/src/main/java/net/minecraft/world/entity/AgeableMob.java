// Stand-in for the game's AgeableMob: an entity type the mod tests with instanceof.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends LivingEntity {
    public AgeableMob(Level level) { super(level); }
}
