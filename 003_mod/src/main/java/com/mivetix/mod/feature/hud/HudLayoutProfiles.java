/*
 * Saves, lists, loads and deletes named HUD layouts as JSON files in one folder. Every name goes
 * through sanitize before it becomes a file name, and a name that sanitizes to nothing is refused.
 * Writing and reading reuse HudLayout.save and HudLayout.load. Loading resets the live layout and
 * copies in only the elements it already has. Failures are logged and reported as false or as a
 * shorter list.
 */
package com.mivetix.mod.feature.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Named HUD layouts, one JSON file each ({@code <name>.json}, the {@link HudLayout} format)
 * under {@code config/mivetix/hud_profiles}.
 */
public class HudLayoutProfiles {

    private static final Logger log = LoggerFactory.getLogger(HudLayoutProfiles.class);

    private static final String EXT = ".json";
    /** Same limit as the editor's name box. */
    private static final int MAX_NAME = 48;

    private final Path directory;

    /**
     * Package-private; defaultProfiles picks the folder the game uses.
     */
    HudLayoutProfiles(Path directory) {
        this.directory = directory;
    }

    /** Profiles in {@code <game>/config/mivetix/hud_profiles}, or under the working directory before the game is up. */
    public static HudLayoutProfiles defaultProfiles() {
        File base = new File(".");
        try {
            Minecraft mc = Minecraft.getInstance();
            // Any failure to reach the game leaves the base at ".".
            if (mc != null && mc.gameDirectory != null) base = mc.gameDirectory;
        } catch (Throwable ignored) {
            // No game instance yet: keep the relative path.
        }
        return new HudLayoutProfiles(new File(base, "config/mivetix/hud_profiles").toPath());
    }

    /**
     * The file-safe form of a profile name: trimmed, every character other than letters,
     * digits, '-', '_' and '.' replaced by '_', leading dots removed (no hidden files or
     * "..") and cut to 48 characters. "" when nothing usable is left.
     */
    public static String sanitize(String name) {
        if (name == null) return "";
        // Example: "  My HUD/v2 " becomes "My_HUD_v2" and "..hidden" becomes "hidden". "..."
        // becomes "", which fileFor refuses.
        String s = name.trim().replaceAll("[^A-Za-z0-9._-]", "_").replaceFirst("^\\.+", "");
        return s.length() > MAX_NAME ? s.substring(0, MAX_NAME) : s;
    }

    /** Saved profile names, sorted case-insensitively; empty when the folder does not exist. */
    public List<String> list() {
        List<String> names = new ArrayList<>();
        // A folder not yet created gives an empty list, not an error.
        if (!Files.isDirectory(directory)) return names;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, "*" + EXT)) {
            for (Path f : files) {
                String n = f.getFileName().toString();
                // The name is the file name without ".json", as it appears on disk.
                names.add(n.substring(0, n.length() - EXT.length()));
            }
        } catch (IOException e) {
            // The error is logged, and the names read so far are still sorted and returned.
            log.warn("Could not list HUD profiles in {}", directory, e);
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** Saves the layout under the sanitized name, replacing a profile of that name. */
    public boolean save(String name, HudLayout layout) {
        Path file = fileFor(name);
        // A name that sanitizes to "" or a null layout fails without touching the disk.
        if (file == null || layout == null) return false;
        try {
            // HudLayout.save creates the folder on first use and replaces an existing file.
            layout.save(file.toFile());
            log.info("HUD profile saved: {}", file.getFileName());
            return true;
        } catch (IOException e) {
            log.warn("Failed to save HUD profile {}", name, e);
            return false;
        }
    }

    /**
     * Applies a saved profile to {@code into}: the layout goes back to its defaults first, then
     * each element the profile names takes the stored state. Ids that {@code into} does not
     * know are ignored. False when the profile is missing or unreadable ({@code into} unchanged).
     */
    public boolean load(String name, HudLayout into) {
        Path file = fileFor(name);
        // Names are sanitized the same way as on save, so "My HUD" reads My_HUD.json.
        if (file == null || into == null || !Files.isRegularFile(file)) return false;
        HudLayout stored;
        try {
            stored = HudLayout.load(file.toFile());
        } catch (Throwable t) {
            log.warn("Failed to read HUD profile {}", name, t);
            return false;
        }
        // Known ids are captured before the reset, because reset keeps only registered elements.
        Map<String, HudLayout.HudPosition> known = into.snapshot();
        // The reset comes only after a successful read, so a failed read leaves into untouched.
        // Elements the profile leaves out end at their defaults.
        into.reset();
        for (Map.Entry<String, HudLayout.HudPosition> e : stored.snapshot().entrySet()) {
            if (!known.containsKey(e.getKey())) continue;
            HudLayout.HudPosition p = e.getValue();
            into.set(e.getKey(), p.x, p.y, p.visible, p.scale, p.opacity);
        }
        return true;
    }

    /** Removes a saved profile; false when there was none. */
    public boolean delete(String name) {
        Path file = fileFor(name);
        if (file == null) return false;
        try {
            // deleteIfExists returns false when no such file exists.
            return Files.deleteIfExists(file);
        } catch (IOException e) {
            log.warn("Failed to delete HUD profile {}", name, e);
            return false;
        }
    }

    private Path fileFor(String name) {
        String safe = sanitize(name);
        return safe.isEmpty() ? null : directory.resolve(safe + EXT);
    }
}
