/*
 * Finds the crash folder: mivetix-crashes inside the game folder when a game instance with a
 * folder exists, otherwise a relative mivetix-crashes resolved against the working directory.
 */
package com.mivetix.mod;

import java.io.File;

import net.minecraft.client.Minecraft;

/**
 * Where the mod keeps its crash files: {@code mivetix-crashes} in the game folder, the folder
 * CrashAnalyzer writes to as well. CrashRecoveryBridge falls back to it.
 */
public final class HeroCrashHandler {

    /** Same folder name as compat/CrashAnalyzer. */
    private static final String CRASH_DIR = "mivetix-crashes";

    private HeroCrashHandler() {}

    /**
     * The crash folder under the game folder, or under the working directory while there is no
     * game instance. It is not created here; writers create it.
     */
    public static File crashDir() {
        // Any error while reaching the game instance also ends at the relative fallback.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gameDirectory != null) {
                return new File(mc.gameDirectory, CRASH_DIR);
            }
        } catch (Throwable ignored) {
            // No game instance: fall back to the working directory.
        }
        return new File(CRASH_DIR);
    }
}
