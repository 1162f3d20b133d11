// Stand-in for the game's AmbientCreature: an entity type the mod tests with instanceof.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AmbientCreature extends LivingEntity {
    public AmbientCreature(Level level) { super(level); }
}
