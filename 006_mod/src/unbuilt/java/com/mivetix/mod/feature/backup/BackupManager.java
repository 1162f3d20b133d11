/*
 * Records backup names in a static in-memory list, newest first; createBackup makes sure a
 * mivetix_backups folder exists and records a timestamped name, and the other methods read or trim
 * that list.
 */
package com.mivetix.mod.feature.backup;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

public class BackupManager {
    private static final Logger log = LoggerFactory.getLogger(BackupManager.class);
    private static final List<String> backups = new ArrayList<>();

    public static void createBackup(String name) {
        try {
            // The parent directory comes from class_310.method_1551().field_1697.
            File gameDir = class_310.method_1551().field_1697;
            File backupDir = new File(gameDir, "mivetix_backups");
            if (!backupDir.exists()) backupDir.mkdirs();
            long timestamp = System.currentTimeMillis();
            // A millisecond suffix is added, so "world" becomes "world_" plus the current epoch
            // millis.
            String backupName = name + "_" + timestamp;
            // Index 0 keeps the newest first, so getBackups returns newest to oldest.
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
        // Needs the full suffixed name; removes the first equal entry, and an unknown name leaves
        // the list as is but still logs.
        backups.remove(name);
        log.info("Backup deleted: {}", name);
    }

    public static List<String> getBackups() { return List.copyOf(backups); }
    public static void clear() { backups.clear(); }
}
