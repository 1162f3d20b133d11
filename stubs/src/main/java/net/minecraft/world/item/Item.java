// Stand-in for the game's item type: an id, a name, a durability and the data components each stack starts with.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;

public class Item {
    private final String id;
    private final String name;
    private final int maxDamage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public Item(String id, String name, int maxDamage) {
        this.id = id;
        this.name = name;
        this.maxDamage = maxDamage;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public int getMaxDamage() { return maxDamage; }

    /** Stacks of this item start with these components (food, armour modifiers). */
    public Map<DataComponentType<?>, Object> components() { return components; }
}
