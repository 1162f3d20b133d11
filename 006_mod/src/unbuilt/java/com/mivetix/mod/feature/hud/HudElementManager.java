package com.mivetix.mod.feature.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.util.List;

import net.minecraft.class_310;

/**
 * Singleton HUD layout manager.
 *
 * Tracks per-feature anchor positions as fractions of screen size and persists
 * them to config/mivetix_hud.json under the game directory. When Minecraft
 * cannot be resolved the manager still operates on an in-memory model.
 */
public final class HudElementManager {
    private static final Logger log = LoggerFactory.getLogger(HudElementManager.class);
    private static final HudElementManager INSTANCE = new HudElementManager();

    public static final String KEY_FPS           = "fps";
    public static final String KEY_COORDS        = "coords";
    public static final String KEY_COMPASS       = "compass";
    public static final String KEY_ARMOR         = "armor";
    public static final String KEY_POTION        = "potion";
    public static final String KEY_WAYPOINTS     = "waypoints";
    public static final String KEY_KEYSTROKES    = "keystrokes";
    public static final String KEY_CPS           = "cps";
    public static final String KEY_MEMORY        = "memory";
    public static final String KEY_PERF          = "perf";
    public static final String KEY_NOTIFICATIONS = "notifications";

    /** Static element descriptor. */
    public record HudElement(String id, String name, String featureId,
                             float defaultX, float defaultY) {}

    /** Master list of HUD elements with default fractional anchors. */
    private static final List<HudElement> ELEMENTS = List.of(
        new HudElement(KEY_FPS,           "FPS Display",       "fps_display",       0.002f, 0.004f),
        new HudElement(KEY_COORDS,        "Coordinates",       "coordinates",       0.002f, 0.022f),
        new HudElement(KEY_COMPASS,       "Compass",           "compass",           0.002f, 0.069f),
        new HudElement(KEY_ARMOR,         "Armor Status",      "armor_status",      0.002f, 0.102f),
        new HudElement(KEY_POTION,        "Potion Effects",    "potion_status",     0.002f, 0.222f),
        new HudElement(KEY_WAYPOINTS,     "Waypoints",         "waypoints",         0.002f, 0.278f),
        new HudElement(KEY_KEYSTROKES,    "Keystrokes",        "keystrokes",        0.002f, 0.870f),
        new HudElement(KEY_CPS,           "CPS",               "cps",               0.052f, 0.870f),
        new HudElement(KEY_MEMORY,        "Memory Stats",      "memory_stats",      0.930f, 0.855f),
        new HudElement(KEY_PERF,          "Performance Stats", "performance_stats", 0.930f, 0.885f),
        new HudElement(KEY_NOTIFICATIONS, "Notifications",     "notifications",     0.890f, 0.037f)
    );

    private final HudLayout layout = new HudLayout();

    /**
     * Fallback size for pixel conversion until updateScreenSize receives positive values.
     * Volatile, so a write from one thread is seen by readers on others.
     */
    private volatile int screenWidth  = 1920;
    private volatile int screenHeight = 1080;

    private HudElementManager() {
        for (HudElement e : ELEMENTS) {
            layout.registerDefault(e.id(), e.defaultX(), e.defaultY());
        }
    }

    public static HudElementManager get() { return INSTANCE; }

    public HudLayout layout()        { return layout; }
    public List<HudElement> elements() { return ELEMENTS; }

    public HudElement byId(String id) {
        // Linear scan; returns null for ids not in ELEMENTS.
        for (HudElement e : ELEMENTS) if (e.id().equals(id)) return e;
        return null;
    }

    /** Update the cached screen size for fraction -> pixel conversion. */
    public void updateScreenSize(int w, int h) {
        // Zero or negative sizes are ignored per axis, and the previous value is kept.
        if (w > 0) this.screenWidth  = w;
        if (h > 0) this.screenHeight = h;
    }

    public int getScreenWidth()  { return screenWidth;  }
    public int getScreenHeight() { return screenHeight; }

    /** Resolved pixel X for {@code elementId}. */
    public int getX(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        // Ids without a layout entry resolve to 0.
        if (p == null) return 0;
        // Fraction times screen size, rounded. For memory, 0.930 on a 1920-wide screen gives
        // 1785.6, so 1786.
        return Math.round(p.x * screenWidth);
    }

    /** Resolved pixel Y for {@code elementId}. */
    public int getY(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        if (p == null) return 0;
        return Math.round(p.y * screenHeight);
    }

    /**
     * Returns {@code true} when the element should be drawn this frame.
     *
     * Gating order:
     *  1. The layout entry's visible flag - per-element user toggle, must be true
     *     for the element to render. Layout-level hide always wins.
     *  2. FeatureRegistry.isEnabled(featureId) - feature master toggle.
     */
    public boolean isVisible(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        if (p == null || !p.visible) return false;
        HudElement el = byId(elementId);
        // Elements with a layout entry but no descriptor here, or with no featureId, depend only
        // on the visible flag.
        if (el == null) return true; // unknown element: do not block rendering
        if (el.featureId() == null) return true;
        return FeatureRegistry.isEnabled(el.featureId());
    }

    /** Reset all elements to defaults (overwrites JSON-loaded values). */
    public void reset() { layout.reset(); }

    /** Persist current layout to disk; failures are logged. */
    public void save() {
        // Throwable is caught, so a failed write never reaches the caller.
        try { layout.save(defaultFile()); }
        catch (Throwable t) { log.warn("Failed to save HUD layout", t); }
    }

    /**
     * Load layout from disk; failures are logged. Any elements missing in the file are
     * left at defaults.
     */
    public void load() {
        try {
            File f = defaultFile();
            // A missing file means defaults, not an error.
            if (f == null || !f.exists()) { layout.reset(); return; }
            // Parsed before reset, so a read failure leaves the current layout as it was.
            HudLayout loaded = HudLayout.load(f);
            layout.reset();
            // Only ids in ELEMENTS are copied. Extra entries in the file are dropped, and absent
            // ones keep the defaults from reset.
            for (HudElement e : ELEMENTS) {
                HudLayout.HudPosition p = loaded.get(e.id());
                if (p != null) layout.set(e.id(), p.x, p.y, p.visible);
            }
            log.info("HUD layout loaded from {}", f.getName());
        } catch (Throwable t) {
            log.warn("Failed to load HUD layout", t);
        }
    }

    /**
     * Default disk location: {@code <game dir>/config/mivetix_hud.json}.
     * Falls back to {@code new File("config/mivetix_hud.json")} when
     * Minecraft cannot be resolved.
     */
    public static File defaultFile() {
        try {
            class_310 mc = class_310.method_1551();
            // Without field_1697 the path is relative to the process working directory.
            File base = (mc != null && mc.field_1697 != null) ? mc.field_1697 : new File(".");
            return new File(base, "config/mivetix_hud.json");
        } catch (Throwable t) {
            // Any failure while resolving falls back to the same relative path.
            return new File("config/mivetix_hud.json");
        }
    }
}
