package com.mivetix.mod.config;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Detects known incompatible mods at mod initialization time.
 */
public class ConflictDetector {

    private static final Logger log = LoggerFactory.getLogger(ConflictDetector.class);

    /**
     * Entries are matched as substrings of the lower-cased mod id, so "lunar" also flags any id
     * containing it. One id can match several entries ("essential-loader" matches both "essential"
     * and "essential-loader"); the first match reports the mod once.
     */
    private static final List<String> INCOMPATIBLE_MODS = List.of(
        "essential", "essential-loader",
        "lunar", "lunar-client",
        "badlion", "badlion-client",
        "feather", "feather-client",
        "blaze", "blaze-client",
        "labymod", "labymod-loader"
    );

    private static final List<String> conflictMessages = new ArrayList<>();
    private static boolean checked = false;

    public static void check() {
        // The scan runs at most once per class load; later calls return without re-reading the mod
        // list, so conflict counts stay fixed after the first call.
        if (checked) return;
        checked = true;

        FabricLoader loader = FabricLoader.getInstance();

        for (ModContainer mod : loader.getAllMods()) {
            String id = mod.getMetadata().getId().toLowerCase();

            for (String conflict : INCOMPATIBLE_MODS) {
                if (id.contains(conflict)) {
                    String msg = "Incompatible mod detected: " + mod.getMetadata().getName()
                            + " (" + id + ")";
                    conflictMessages.add(msg);
                    log.warn(msg);
                    break;
                }
            }
        }

        if (!conflictMessages.isEmpty()) {
            log.warn("Found " + conflictMessages.size() + " incompatible mod(s). Hero Client may not work correctly.");
        }
    }

    public static List<String> getConflicts() {
        return List.copyOf(conflictMessages);
    }

    public static boolean hasConflicts() {
        return !conflictMessages.isEmpty();
    }

    public static int conflictCount() {
        return conflictMessages.size();
    }
}
