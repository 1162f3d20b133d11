// Stand-in for the game's biome: used only as a type argument.
package net.minecraft.world.level.biome;

public class Biome {}
