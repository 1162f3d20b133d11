package com.mivetix.mod.crash;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Durable backup of Feature Manager state.
 * <p>
 * Writes an atomic JSON file {@code feature-state-backup.json} into a given
 * directory, containing the runtime feature state snapshot + the values snapshot,
 * and can re-apply it later.
 */
public final class FeatureStateBackup {
    private static final Logger log = LoggerFactory.getLogger(FeatureStateBackup.class);
    public static final String BACKUP_FILE = "feature-state-backup.json";

    private FeatureStateBackup() {}

    /**
     * Serialize the current feature-manager state to {@code feature-state-backup.json}
     * inside the given directory. Never throws.
     *
     * @param configDir   the directory holding the backup
     */
    public static void backup(File configDir) {
        try {
            if (configDir == null) {
                return;
            }
            if (!configDir.exists()) {
                // Make sure the directory exists; if mkdirs fails we'll just
                // attempt the write anyway (throws are caught below).
                //noinspection ResultOfMethodCallIgnored
                configDir.mkdirs();
            }
            Map<String, Boolean> states = FeatureRegistry.getStateSnapshot();
            Map<String, String> values = FeatureRegistry.getValueSnapshot();

            StringBuilder sb = new StringBuilder();
            sb.append('{');
            // This is epoch milliseconds written as a bare JSON number. readTimestamp reads it
            // back through a double, which holds such values exactly because they are far below
            // 2^53.
            sb.append("\"timestamp\":").append(System.currentTimeMillis()).append(',');

            sb.append("\"features\":{");
            boolean first = true;
            for (Map.Entry<String, Boolean> e : states.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                // A null state is written as false, so every feature entry is a literal true or
                // false.
                sb.append(Json.quote(e.getKey())).append(':')
                    .append(Boolean.TRUE.equals(e.getValue()));
            }
            sb.append("},");

            sb.append("\"values\":{");
            first = true;
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(Json.quote(e.getKey())).append(':')
                    .append(Json.quote(e.getValue()));
            }
            sb.append("}");
            sb.append('}');

            File target = new File(configDir, BACKUP_FILE);
            File tmp = new File(configDir, BACKUP_FILE + ".tmp");
            // The JSON goes to a sibling .tmp file first and is then moved over the target, so a
            // crash mid-write never leaves a half-written backup in place of the previous one.
            Files.writeString(tmp.toPath(), sb.toString(), StandardCharsets.UTF_8);
            try {
                Files.move(tmp.toPath(), target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException amse) {
                Files.move(tmp.toPath(), target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable t) {
            log.warn("Feature state backup failed: {}", t.toString());
        }
    }

    /**
     * Restore a previously-written backup into the Feature Manager registry.
     *
     * @param configDir the directory holding the backup
     * @return true if a backup existed and was applied successfully; false
     *         otherwise (missing file, parse failure, etc.)
     */
    public static boolean restore(File configDir) {
        File source = backupFile(configDir);
        if (source == null || !source.exists()) {
            return false;
        }
        try {
            String text = Files.readString(source.toPath(), StandardCharsets.UTF_8);
            Map<String, Object> parsed = Json.parseObject(text);

            Map<String, Object> features = Json.getObject(parsed, "features");
            Map<String, Object> values = Json.getObject(parsed, "values");

            Map<String, Boolean> states = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : features.entrySet()) {
                // Any value other than JSON true, including null or a non-boolean, restores as
                // disabled.
                states.put(e.getKey(), Boolean.TRUE.equals(e.getValue()));
            }
            Map<String, String> stringValues = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // Non-string JSON values are turned back into text with toString. A JSON null
                // stays null.
                stringValues.put(e.getKey(),
                    e.getValue() == null ? null : e.getValue().toString());
            }
            // The registry is touched only after both maps are fully built, so a failure while
            // reading or converting applies nothing.
            FeatureRegistry.applyStateSnapshot(states, stringValues);
            log.info("Restored {} feature states from crash backup", states.size());
            return true;
        } catch (Throwable t) {
            log.warn("Feature state restore failed: {}", t.toString());
            return false;
        }
    }

    /** Returns true if a backup file reachable from {@code configDir} exists. */
    public static boolean exists(File configDir) {
        File f = backupFile(configDir);
        return f != null && f.exists();
    }

    /** Returns the 'timestamp' field from the backup header, or 0 on failure. */
    public static long readTimestamp(File configDir) {
        File source = backupFile(configDir);
        if (source == null || !source.exists()) {
            return 0L;
        }
        try {
            String text = Files.readString(source.toPath(), StandardCharsets.UTF_8);
            Map<String, Object> parsed = Json.parseObject(text);
            // A missing field yields 0. The cast truncates any fraction toward zero.
            return (long) Json.getDouble(parsed, "timestamp", 0.0);
        } catch (Throwable t) {
            return 0L;
        }
    }

    /** Delete the backup file. Returns true if deleted or didn't exist. */
    public static boolean clear(File configDir) {
        File f = backupFile(configDir);
        if (f == null || !f.exists()) {
            return true;
        }
        // This returns false only when the file existed and could not be deleted.
        return f.delete();
    }

    private static File backupFile(File configDir) {
        if (configDir == null) {
            return null;
        }
        return new File(configDir, BACKUP_FILE);
    }
}
