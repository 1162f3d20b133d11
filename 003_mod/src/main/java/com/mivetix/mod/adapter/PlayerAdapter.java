package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import net.minecraft.client.Minecraft;

/**
 * Player data adapter.
 * Provides read access to local player state.
 */
public class PlayerAdapter {

    /**
     * Get player name.
     */
    public String getUsername() {
        Minecraft mc = Minecraft.getInstance();
        // Fallbacks differ by getter: "unknown" here, "" for the UUID, and 0 or false elsewhere.
        return mc.player != null ? mc.player.getScoreboardName() : "unknown";
    }

    /**
     * Get player UUID.
     */
    public String getUUID() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getStringUUID() : "";
    }

    /**
     * Get player health.
     */
    public double getHealth() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player this reads 0, the same as a dead player, so check for a player first
        // when it matters.
        return mc.player != null ? mc.player.getHealth() : 0;
    }

    /**
     * Get player max health.
     */
    public double getMaxHealth() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getMaxHealth() : 0;
    }

    /**
     * Get player food level (0-20).
     */
    public int getFoodLevel() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getFoodData().getFoodLevel() : 0;
    }

    /**
     * Get player X coordinate.
     */
    public double getX() {
        Minecraft mc = Minecraft.getInstance();
        // Coordinates fall back to 0, which is also a real position, so a 0 here does not prove a
        // player exists.
        return mc.player != null ? mc.player.getX() : 0;
    }

    /**
     * Get player Y coordinate.
     */
    public double getY() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getY() : 0;
    }

    /**
     * Get player Z coordinate.
     */
    public double getZ() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getZ() : 0;
    }

    /**
     * Get player yaw (horizontal rotation).
     */
    public float getYaw() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getYRot() : 0;
    }

    /**
     * Get player pitch (vertical rotation).
     */
    public float getPitch() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getXRot() : 0;
    }

    /**
     * Get experience level.
     */
    public int getExperienceLevel() {
        Minecraft mc = Minecraft.getInstance();
        // Whole levels only; progress toward the next level is not included.
        return mc.player != null ? mc.player.experienceLevel : 0;
    }

    /**
     * Get dimension name (e.g., "minecraft:overworld").
     */
    public String getDimension() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return "unknown";
        // Reads the player's own level, so this matches WorldAdapter.getWorldName while in a
        // world.
        return McCompat.resourceKeyString(mc.player.level().dimension());
    }

    /**
     * True if the player is in Creative mode.
     */
    public boolean isCreative() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.isCreative();
    }

    /**
     * True if the player is in Spectator mode.
     */
    public boolean isSpectator() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.isSpectator();
    }
}
