// Stand-in for the game's player: name, inventory (which also holds its armour and hands), food, abilities, experience and messages.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public int experienceLevel;
    public float experienceProgress;
    private final String name;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private boolean spectator;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public String getScoreboardName() { return name; }

    public Inventory getInventory() { return inventory; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getItem(inventory.slotOf(slot)); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setItem(inventory.slotOf(slot), stack); }

    public FoodData getFoodData() { return foodData; }

    public Abilities getAbilities() { return abilities; }

    public boolean isCreative() { return abilities.instabuild; }

    public boolean isSpectator() { return spectator; }

    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    /**
     * These are fixed values here, unlike the game, which reads the entity interaction range
     * attribute (base 3, plus 2 in creative).
     */
    public double entityInteractionRange() { return abilities.instabuild ? 5.0 : 3.0; }

    /** A message for this player; the local player shows it in the chat. */
    public void sendSystemMessage(Component message) {}

    public void displayClientMessage(Component message, boolean actionBar) {}
}
