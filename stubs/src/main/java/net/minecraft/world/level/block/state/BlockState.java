// Stand-in for the game's block state: the stand-in world is air.
package net.minecraft.world.level.block.state;

public class BlockState {
    public static final BlockState AIR = new BlockState();
}
