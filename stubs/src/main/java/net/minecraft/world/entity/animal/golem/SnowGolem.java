// Stand-in for the game's SnowGolem: an entity type the mod tests with instanceof.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SnowGolem extends LivingEntity {
    public SnowGolem(Level level) { super(level); }
}
