// Stand-in for the game client's world: a clock, clear weather, plains, daylight and no other entities.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private static final Holder<Biome> PLAINS = Holder.direct(new Biome(), "minecraft:plains");
    private long gameTime;
    private long dayTime = 1000;

    /** One tick of world time. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public long getGameTime() { return gameTime; }

    @Override
    public long getOverworldClockTime() { return dayTime; }

    public boolean isRaining() { return false; }

    public boolean isThundering() { return false; }

    public Holder<Biome> getBiome(BlockPos pos) { return PLAINS; }

    /**
     * Every position reads as air at full brightness (15) in this stub, unlike the game, which
     * returns the stored block and its computed light.
     */
    public BlockState getBlockState(BlockPos pos) { return BlockState.AIR; }

    public int getMaxLocalRawBrightness(BlockPos pos) { return 15; }

    public int getSeaLevel() { return 63; }

    /** Only the local player is in the world. */
    public int getEntityCount() { return 1; }
}
