// Stand-in for the game's player hunger: a food level from 0 to 20.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }

    /**
     * The level is clamped to 0-20 here, unlike the game's setter, which stores the value as
     * given.
     */
    public void setFoodLevel(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
}
