// Stand-in for the game's IronGolem: an entity type the mod tests with instanceof.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class IronGolem extends LivingEntity {
    public IronGolem(Level level) { super(level); }
}
