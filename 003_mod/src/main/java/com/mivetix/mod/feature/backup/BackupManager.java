/*
 * Tracks backup names in a static in-memory list, newest first; createBackup only ensures the
 * backup directory exists and writes no files, and restoreBackup only logs.
 */
package com.mivetix.mod.feature.backup;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class BackupManager {

    private static final Logger log = LoggerFactory.getLogger(BackupManager.class);
    private static final List<String> backups = new ArrayList<>();

    public static void createBackup(String name) {
        try {
            File gameDir = Minecraft.getInstance().gameDirectory;
            File backupDir = new File(gameDir, "mivetix_backups");
            if (!backupDir.exists()) backupDir.mkdirs();
            long timestamp = System.currentTimeMillis();
            // For name "pre", the entry becomes "pre_" followed by the current epoch milliseconds.
            String backupName = name + "_" + timestamp;
            // Inserting at index 0 keeps the newest entry first in getBackups.
            backups.add(0, backupName);
            log.info("Backup created: {}", backupName);
        } catch (Exception e) {
            log.error("Failed to create backup", e);
        }
    }

    public static void restoreBackup(String name) {
        log.info("Restoring backup: {}", name);
    }

    public static void deleteBackup(String name) {
        // Needs the full timestamped name; an unknown name removes nothing, but the deletion is
        // still logged.
        backups.remove(name);
        log.info("Backup deleted: {}", name);
    }

    public static List<String> getBackups() { return List.copyOf(backups); }

    public static void clear() { backups.clear(); }
}
