// Stand-in for the game's food component of an item: nutrition.
package net.minecraft.world.food;

/**
 * Only nutrition is kept here; the game's food component also carries saturation and whether it
 * can be eaten when full.
 */
public record FoodProperties(int nutrition) {}
