package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/**
 * BiomeOverlay — shows the current biome name (and whether the player is in a cave) in
 * the HUD.
 *
 * <p>The biome is read from {@link net.minecraft.world.level.Level#getBiome(net.minecraft.core.BlockPos)}
 * at the player position; the registry key path (e.g. {@code cherry_grove}) is humanised
 * via {@link #prettify(String)}. The path is obtained through
 * {@link McCompat#resourceKeyPath}. "Cave" is shown when the player is in the overworld
 * and more than 8 blocks below sea level.
 *
 * <p>All text draws go through {@link DrawStringCompat}.
 */
public final class BiomeOverlay {

    private static final Logger log = LoggerFactory.getLogger(BiomeOverlay.class);

    private static boolean enabled = false;

    private BiomeOverlay() {}

    /** Whether the overlay should be drawn. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Enable/disable the overlay. */
    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("BiomeDisplay {}", value ? "enabled" : "disabled");
    }

    /** Toggle from the keybind. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Humanise a biome registry path: replace underscores with spaces and capitalise each
     * word. {@code cherry_grove} -> {@code Cherry Grove}. Returns {@code "Unknown"} for a
     * null/blank/"unknown" path.
     */
    public static String prettify(String path) {
        // "unknown" is also what currentBiome passes when the holder has no key, so both cases
        // read "Unknown".
        if (path == null || path.isBlank() || "unknown".equals(path)) return "Unknown";
        StringBuilder sb = new StringBuilder(path.length());
        // Leading, doubled or trailing underscores yield empty parts, which are skipped.
        // "__snowy__plains" becomes "Snowy Plains".
        for (String part : path.split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            // Only the first letter of each part is raised. The rest keeps its case.
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        // A path of only underscores leaves nothing appended, so it also reads "Unknown".
        return sb.length() == 0 ? "Unknown" : sb.toString();
    }

    /** Resolve and humanise the biome at the player position. {@code Unknown} when not in a world. */
    public static String currentBiome() {
        Minecraft mc = Minecraft.getInstance();
        // The biome needs both the player position and the client level.
        if (mc == null || mc.player == null || mc.level == null) return "Unknown";
        Holder<Biome> biome =
                mc.level.getBiome(mc.player.blockPosition());
        // A holder with no registry key falls back to "unknown", which prettify turns into
        // "Unknown".
        return prettify(biome.unwrapKey().map(McCompat::resourceKeyPath).orElse("unknown"));
    }

    /**
     * Draw the biome + cave indicator at (x, y). Caves show only in the overworld when the
     * player is well below sea level.
     */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        BlockPos pos = mc.player.blockPosition();
        // Only the key path is compared, so any dimension whose path is "overworld" counts,
        // whatever its namespace.
        boolean overworld = "overworld".equals(
                McCompat.resourceKeyPath(mc.level.dimension()));
        // The player must be strictly more than 8 below sea level. With sea level 63, that is y 54
        // or lower.
        boolean cave = overworld && pos.getY() < mc.level.getSeaLevel() - 8;

        String biome = currentBiome();
        // In a cave the line reads "Cave · <biome>". Otherwise it shows just the biome.
        String line = ChatFormatting.GREEN + "\u2618 " + ChatFormatting.WHITE + (cave ? "Cave " + ChatFormatting.GRAY + "\u00B7 " + ChatFormatting.WHITE : "") + biome;
        DrawStringCompat.draw(gui, mc.font, line, x, y, 0xFFFFFFFF);
    }
}
