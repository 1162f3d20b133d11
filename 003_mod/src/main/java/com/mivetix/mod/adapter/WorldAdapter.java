package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * World data adapter.
 * Provides read access to world state.
 */
public class WorldAdapter {

    /**
     * Get the world name / dimension identifier string
     * (e.g., "minecraft:overworld").
     */
    public String getWorldName() {
        Minecraft mc = Minecraft.getInstance();
        // Same "unknown" fallback as PlayerAdapter.getDimension.
        if (mc.level == null) return "unknown";
        return McCompat.resourceKeyString(mc.level.dimension());
    }

    /**
     * Get the total level time in ticks (counts up forever).
     */
    public long getGameTime() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null ? mc.level.getGameTime() : 0;
    }

    /**
     * Get the day time in ticks.
     */
    public long getDayTime() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null ? McCompat.dayTime(mc.level) : 0;
    }

    /**
     * True if it is raining.
     */
    public boolean isRaining() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.isRaining();
    }

    /**
     * True if it is thundering.
     */
    public boolean isThundering() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.isThundering();
    }

    /**
     * Get biome name at a position (resource key string, e.g., "minecraft:plains").
     * @param pos Block position
     * @return Biome key string or "unknown"
     */
    public String getBiome(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // A null pos returns "unknown" here; getBlock and getLightLevel pass pos on unchecked.
        if (mc.level == null || pos == null) return "unknown";
        Holder<Biome> biomeHolder = mc.level.getBiome(pos);
        Optional<ResourceKey<Biome>> key = biomeHolder.unwrapKey();
        // A biome holder without a registry key also yields "unknown".
        return key.map(k -> McCompat.resourceKeyString(k)).orElse("unknown");
    }

    /**
     * Get block at a position (resolved to a BlockState).
     * @param pos Block position
     * @return BlockState or null
     */
    public BlockState getBlock(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // Null, not an air state, when no level is loaded; callers must check before use.
        if (mc.level == null) return null;
        return mc.level.getBlockState(pos);
    }

    /**
     * Get the maximum local raw brightness (0-15) at a position.
     * @param pos Block position
     * @return Light level 0-15
     */
    public int getLightLevel(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return mc.level.getMaxLocalRawBrightness(pos);
    }

    /**
     * Get the sea level (Y level) of the current world.
     */
    public int getSeaLevel() {
        Minecraft mc = Minecraft.getInstance();
        // Without a level a fixed 63 is returned rather than 0.
        return mc.level != null ? mc.level.getSeaLevel() : 63;
    }

    /**
     * True if it's currently day (tick between 0 and 13000, approx sunrise to sunset).
     */
    public boolean isDay() {
        long time = getDayTime();
        // Day time is taken modulo 24000 so the result repeats daily, e.g. 37000 % 24000 = 13000,
        // which counts as night. With no level the time is 0, so this returns true.
        return (time % 24000) < 13000;
    }
}
