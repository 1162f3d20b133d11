// Stand-in for the game's WaterAnimal: an entity type the mod tests with instanceof.
package net.minecraft.world.entity.animal.fish;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class WaterAnimal extends LivingEntity {
    public WaterAnimal(Level level) { super(level); }
}
