// Stand-in for the game's Monster: an entity type the mod tests with instanceof.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Monster extends LivingEntity {
    public Monster(Level level) { super(level); }
}
