package com.mivetix.mod.feature.screenshot;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/**
 * Keeps the list of screenshot file names, newest first.
 *
 * <p>The gallery is every PNG in the game's {@code screenshots} folder (F2 shots included),
 * newest first. {@link #capture()} asks the game to write the current frame there under a
 * MiveTix name and waits for the file.</p>
 */
public class ScreenshotManager {
    private static final Logger log = LoggerFactory.getLogger(ScreenshotManager.class);
    private static final CopyOnWriteArrayList<String> screenshots = new CopyOnWriteArrayList<>();
    /**
     * Saves the current frame as {@code screenshot_<millis>.png} in {@link #getDirectory()} and
     * puts it at the front of the gallery.
     *
     * @throws IOException when the game has no screenshot writer or the file does not appear
     */
    public ScreenshotEntry capture() throws IOException {
        long ts = System.currentTimeMillis();
        String fn = "screenshot_"+ts+".png";
        Path file = getDirectory().resolve(fn);
        grab(fn);
        // The game encodes and writes the PNG off the render thread; wait until it is there.
        long deadline = System.currentTimeMillis() + WRITE_TIMEOUT_MS;
        while (!(Files.isRegularFile(file) && Files.size(file) > 0)) {
            if (System.currentTimeMillis() > deadline) throw new IOException("Screenshot was not written: " + fn);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while saving " + fn);
            }
        }
        screenshots.add(0, fn);
        sessionCaptures.incrementAndGet();
        ScreenshotEntry entry = entryFor(file);
        synchronized (this) {
            if (gallery == null) scan();
            else {
                gallery.removeIf(e -> e.filename().equals(fn));
                gallery.add(0, entry);
            }
        }
        log.info("Screenshot captured: {}", fn);
        return entry;
    }
    public static void remove(String fn) { screenshots.remove(fn); log.info("Screenshot removed: {}",fn); }
    public static void rename(String o, String n) { for(int i=0;i<screenshots.size();i++) if(screenshots.get(i).equals(o)) { screenshots.set(i,n); break; } }
    public static List<String> getScreenshots() { return List.copyOf(screenshots); }
    public static int size(){return screenshots.size();} public static void clear(){screenshots.clear();}

    /** One gallery file: its name, size and last-modified time ("yyyy-MM-dd HH:mm"). */
    public record ScreenshotEntry(String filename, long sizeBytes, String time) {}

    /** How long capture() waits for the game to finish writing the PNG. */
    private static final long WRITE_TIMEOUT_MS = 3000L;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final ScreenshotManager INSTANCE = new ScreenshotManager();

    private final AtomicInteger sessionCaptures = new AtomicInteger();
    /** Newest first; null until first needed. */
    private List<ScreenshotEntry> gallery;

    public static ScreenshotManager get() { return INSTANCE; }

    /** "0 B", "512 B", "1.5 KB", "2.3 MB", "1.1 GB" (1 KB = 1024 B). */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) return Math.max(0, bytes) + " B";
        String[] units = { "KB", "MB", "GB", "TB" };
        double v = bytes;
        int u = -1;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.ROOT, "%.1f %s", v, units[u]);
    }

    /**
     * Placeholder thumbnail colour for a file: opaque, muted, and always the same for the same
     * name, so the grid stays stable between refreshes.
     */
    public static int thumbnailColor(String filename) {
        int hue = Math.floorMod(filename == null ? 0 : filename.hashCode(), 360);
        // HSV to RGB with saturation 0.45 and value 0.40 (done by hand: AWT must stay unloaded in
        // the game). Channels run from 0.22 * 255 = 56 up to 0.40 * 255 = 102.
        float v = 0.40f, c = v * 0.45f, min = v - c;
        float x = c * (1 - Math.abs((hue / 60f) % 2 - 1));
        float r, g, b;
        switch (hue / 60) {
            case 0 -> { r = c; g = x; b = 0; }
            case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; }
            case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; }
            default -> { r = c; g = 0; b = x; }
        }
        return 0xFF000000 | channel(r + min) << 16 | channel(g + min) << 8 | channel(b + min);
    }

    private static int channel(float f) {
        return Math.round(f * 255);
    }

    /** The game's {@code screenshots} folder. */
    public Path getDirectory() {
        File base = new File(".");
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gameDirectory != null) base = mc.gameDirectory;
        } catch (Throwable ignored) {
            // No game instance yet: relative to the working directory.
        }
        return new File(base, "screenshots").toPath();
    }

    public synchronized List<ScreenshotEntry> getGallery() {
        if (gallery == null) scan();
        return List.copyOf(gallery);
    }

    public synchronized int gallerySize() {
        if (gallery == null) scan();
        return gallery.size();
    }

    public synchronized long totalSizeBytes() {
        if (gallery == null) scan();
        long total = 0;
        for (ScreenshotEntry e : gallery) total += e.sizeBytes();
        return total;
    }

    /** Screenshots taken through capture() since the game started. */
    public int sessionCaptureCount() { return sessionCaptures.get(); }

    /** Re-reads the folder, picking up files added or removed outside the mod. */
    public synchronized void refresh() { scan(); }

    /** Deletes the file and drops it from the gallery. */
    public void delete(ScreenshotEntry entry) throws IOException {
        Path file = getDirectory().resolve(entry.filename()).normalize();
        // A name with path parts would point outside the folder.
        if (!getDirectory().normalize().equals(file.getParent())) throw new IOException("Not a gallery file: " + entry.filename());
        Files.deleteIfExists(file);
        screenshots.remove(entry.filename());
        synchronized (this) {
            if (gallery != null) gallery.removeIf(e -> e.filename().equals(entry.filename()));
        }
        log.info("Screenshot deleted: {}", entry.filename());
    }

    private void scan() {
        List<Path> found = new ArrayList<>();
        Path dir = getDirectory();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.{png,PNG}")) {
                for (Path f : files) {
                    if (Files.isRegularFile(f)) found.add(f);
                }
            } catch (IOException e) {
                log.warn("Could not read screenshots in {}", dir, e);
            }
        }
        // Newest first by modification time; on equal times the name decides (also reversed).
        found.sort(Comparator.comparingLong(ScreenshotManager::lastModified)
                .thenComparing(f -> f.getFileName().toString()).reversed());
        List<ScreenshotEntry> entries = new ArrayList<>();
        for (Path f : found) {
            try {
                entries.add(entryFor(f));
            } catch (IOException e) {
                // Deleted between listing and reading: leave it out.
            }
        }
        gallery = entries;
    }

    private static ScreenshotEntry entryFor(Path f) throws IOException {
        long modified = lastModified(f);
        String time = LocalDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneId.systemDefault()).format(TIME);
        return new ScreenshotEntry(f.getFileName().toString(), Files.size(f), time);
    }

    private static long lastModified(Path f) {
        try {
            return Files.getLastModifiedTime(f).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }

    /**
     * Asks the game to write the main framebuffer to {@code screenshots/<name>}:
     * {@code Screenshot.grab(File gameDirectory, String name, RenderTarget target, Consumer<Component>)}.
     * Looked up by name, like the other version-dependent calls, so a missing or changed writer
     * fails this capture only.
     */
    private void grab(String name) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.gameDirectory == null) throw new IOException("The game is not running");
        Object target = null;
        try {
            Method getTarget = mc.getClass().getMethod("getMainRenderTarget");
            target = getTarget.invoke(mc);
        } catch (Throwable ignored) {
            // The writer decides whether it can do without the target.
        }
        Consumer<Object> onDone = message -> log.debug("Game screenshot message: {}", message);
        try {
            Class<?> shot = Class.forName("net.minecraft.client.Screenshot");
            for (Method m : shot.getMethods()) {
                Class<?>[] pt = m.getParameterTypes();
                if (m.getName().equals("grab") && Modifier.isStatic(m.getModifiers()) && pt.length == 4
                        && pt[0] == File.class && pt[1] == String.class && pt[3] == Consumer.class) {
                    m.invoke(null, mc.gameDirectory, name, target, onDone);
                    return;
                }
            }
        } catch (ClassNotFoundException e) {
            // Reported below.
        } catch (ReflectiveOperationException e) {
            throw new IOException("Screenshot failed: " + e.getCause(), e);
        }
        throw new IOException("No screenshot writer in this game version");
    }
}
