// Stand-in for the game's item data component list: the two the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>() {};
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>() {};

    private DataComponents() {}
}
