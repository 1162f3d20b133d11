// Stand-in for the game's item stack: item, count, damage and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item("minecraft:air", "Air", 0), 0);

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        components.putAll(item.components());
    }

    public boolean isEmpty() { return count <= 0 || this == EMPTY || item.getId().equals("minecraft:air"); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void shrink(int amount) { count -= amount; }

    public int getMaxDamage() { return item.getMaxDamage(); }

    public int getDamageValue() { return damage; }

    public void setDamageValue(int damage) { this.damage = damage; }

    public boolean isDamaged() { return getMaxDamage() > 0 && damage > 0; }

    /**
     * Each call makes a new holder, unlike the game's single registry holder per item, so compare
     * these with is rather than ==.
     */
    public Holder<Item> typeHolder() { return Holder.direct(item, item.getId()); }

    public Component getDisplayName() { return Component.literal("[" + item.getName() + "]"); }

    /**
     * This returns nothing, unlike the game's set, which returns the previous value.
     */
    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        Object v = components.get(type);
        return v == null ? fallback : (T) v;
    }
}
