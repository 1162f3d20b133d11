// Stand-in for the game's item list, looked up by id: food with its nutrition, armour with its armour points and
// durability, tools with their durability, as the game gives them; any other id is a plain item.
package net.minecraft.world.item;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class Items {
    private static final Map<String, Integer> NUTRITION = Map.of("bread", 5, "apple", 4, "golden_apple", 4,
            "carrot", 3, "baked_potato", 5, "cooked_beef", 8, "cooked_porkchop", 8, "cooked_chicken", 6,
            "cooked_mutton", 6, "cookie", 2);
    private static final List<String> PIECES = List.of("helmet", "chestplate", "leggings", "boots");
    private static final int[] PIECE_DURABILITY = {11, 16, 15, 13};
    /** Per armour material: durability multiplier, then helmet, chestplate, leggings and boots armour points. */
    private static final Map<String, int[]> ARMOUR = Map.of("leather", new int[] {5, 1, 3, 2, 1},
            "chainmail", new int[] {15, 2, 5, 4, 1}, "iron", new int[] {15, 2, 6, 5, 2},
            "golden", new int[] {7, 2, 5, 3, 1}, "diamond", new int[] {33, 3, 8, 6, 3},
            "netherite", new int[] {37, 3, 8, 6, 3});
    private static final List<String> TOOLS = List.of("sword", "pickaxe", "axe", "shovel", "hoe");
    private static final Map<String, Integer> TOOL_DURABILITY = Map.of("wooden", 59, "stone", 131, "iron", 250,
            "golden", 32, "diamond", 1561, "netherite", 2031);
    private static final Map<String, Integer> DURABILITY = Map.of("shield", 336, "bow", 384, "elytra", 432);
    private static final Map<String, Item> BY_ID = new ConcurrentHashMap<>();

    private Items() {}

    /** The item with this id ("bread" is "minecraft:bread"). */
    public static Item byId(String id) {
        Identifier key = Identifier.parse(id.toLowerCase(Locale.ROOT));
        return BY_ID.computeIfAbsent(key.toString(), k -> create(key));
    }

    private static Item create(Identifier key) {
        String path = key.getPath();
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1));
        }
        int cut = path.lastIndexOf('_');
        String material = cut < 0 ? "" : path.substring(0, cut);
        String kind = path.substring(cut + 1);
        int piece = ARMOUR.containsKey(material) ? PIECES.indexOf(kind) : -1;
        int maxDamage = piece >= 0 ? ARMOUR.get(material)[0] * PIECE_DURABILITY[piece]
                : TOOLS.contains(kind) ? TOOL_DURABILITY.getOrDefault(material, 0) : DURABILITY.getOrDefault(path, 0);
        Item item = new Item(key.toString(), name.toString(), maxDamage);
        // Only nutrition is attached, so no food here restores saturation or, as golden apples do
        // in the game, gives effects.
        if (NUTRITION.containsKey(path)) {
            item.components().put(DataComponents.FOOD, new FoodProperties(NUTRITION.get(path)));
        }
        if (piece >= 0) {
            // Only armour points are given; the game's diamond and netherite pieces also add
            // armour toughness, and netherite adds knockback resistance.
            AttributeModifier armour = new AttributeModifier(Identifier.parse("armor." + kind),
                    ARMOUR.get(material)[piece + 1]);
            item.components().put(DataComponents.ATTRIBUTE_MODIFIERS,
                    new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(Attributes.ARMOR, armour))));
        }
        return item;
    }
}
