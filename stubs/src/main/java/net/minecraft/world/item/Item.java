// Stand-in for the game's item type: an id, a name and a durability.
package net.minecraft.world.item;

public class Item {
    private final String id;
    private final String name;
    private final int maxDamage;

    public Item(String id, String name, int maxDamage) {
        this.id = id;
        this.name = name;
        this.maxDamage = maxDamage;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public int getMaxDamage() { return maxDamage; }
}
