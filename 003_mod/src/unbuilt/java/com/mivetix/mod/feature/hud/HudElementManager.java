package com.mivetix.mod.feature.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Process-wide holder of the HUD layout. Positions are stored as fractions of the screen size and
 * turned into pixels on read.
 */
public final class HudElementManager {

    private static final Logger log = LoggerFactory.getLogger(HudElementManager.class);

    public static final String KEY_FPS           = "fps";
    public static final String KEY_COORDS        = "coords";
    public static final String KEY_COMPASS       = "compass";
    public static final String KEY_ARMOR         = "armor";
    public static final String KEY_POTION        = "potion";
    public static final String KEY_WAYPOINTS     = "waypoints";
    public static final String KEY_SPRINT        = "sprint";
    public static final String KEY_DAMAGE        = "damage";
    public static final String KEY_SPEED         = "speed";
    public static final String KEY_DIRECTION     = "direction";
    public static final String KEY_TIME          = "time";
    public static final String KEY_BIOME         = "biome";
    public static final String KEY_KEYSTROKES    = "keystrokes";
    public static final String KEY_CPS           = "cps";
    public static final String KEY_MEMORY        = "memory";
    public static final String KEY_PERF          = "perf";
    public static final String KEY_NOTIFICATIONS = "notifications";

    public record HudElement(
            String id,
            String name,
            String featureId,
            float defaultX,
            float defaultY
    ) {}

    /**
     * Defaults are fractions of the screen width and height. Example: 0.930 × 1920 = 1785.6, which
     * rounds to 1786.
     */
    private static final List<HudElement> ELEMENTS = List.of(
            new HudElement(KEY_FPS,           "FPS Display",         "fps_display",      0.002f, 0.004f),
            new HudElement(KEY_COORDS,        "Coordinates",         "coordinates",      0.002f, 0.022f),
            new HudElement(KEY_COMPASS,       "Compass",             "compass",          0.002f, 0.069f),
            new HudElement(KEY_ARMOR,         "Armor Status",        "armor_status",     0.002f, 0.102f),
            new HudElement(KEY_POTION,        "Potion Effects",      "potion_status",    0.002f, 0.222f),
            new HudElement(KEY_WAYPOINTS,     "Waypoints",           "waypoints",        0.002f, 0.278f),
            new HudElement(KEY_SPRINT,        "Sprint Indicator",    "sprint_indicator", 0.002f, 0.330f),
            new HudElement(KEY_DAMAGE,        "Damage Indicator",    "damage_indicator", 0.002f, 0.348f),
            new HudElement(KEY_SPEED,         "Speed Indicator",     "speed_indicator",  0.002f, 0.366f),
            new HudElement(KEY_DIRECTION,     "Direction Indicator", "direction_indicator", 0.002f, 0.384f),
            new HudElement(KEY_TIME,          "Time Display",        "time_display",     0.002f, 0.402f),
            new HudElement(KEY_BIOME,         "Biome Display",       "biome_display",    0.002f, 0.420f),
            new HudElement(KEY_KEYSTROKES,     "Keystrokes",          "keystrokes",        0.002f, 0.870f),
            new HudElement(KEY_CPS,           "CPS",                 "cps",             0.052f, 0.870f),
            new HudElement(KEY_MEMORY,        "Memory Stats",        "memory_stats",     0.930f, 0.855f),
            new HudElement(KEY_PERF,          "Performance Stats",   "performance_stats",0.930f, 0.885f),
            new HudElement(KEY_NOTIFICATIONS, "Notifications",       "notifications",    0.890f, 0.037f)
    );

    /**
     * Volatile so that double-checked locking in get() publishes a fully built instance.
     */
    private static volatile HudElementManager INSTANCE;

    private final HudLayout layout = new HudLayout();
    /**
     * 1920x1080 is used for pixel conversion until updateScreenSize reports a real size.
     */
    private volatile int screenWidth = 1920;
    private volatile int screenHeight = 1080;

    private HudElementManager() {
        for (HudElement element : ELEMENTS) {
            layout.registerDefault(element.id(), element.defaultX(), element.defaultY());
        }
    }

    public static HudElementManager get() {
        if (INSTANCE == null) {
            synchronized (HudElementManager.class) {
                if (INSTANCE == null) {
                    try {
                        INSTANCE = new HudElementManager();
                    } catch (Throwable t) {
                        log.error("Failed to initialize HudElementManager", t);
                    }
                }
            }
        }
        return INSTANCE;
    }

    public HudLayout layout() { return layout; }
    public List<HudElement> elements() { return ELEMENTS; }

    public HudElement byId(String id) {
        for (HudElement e : ELEMENTS) if (e.id().equals(id)) return e;
        return null;
    }

    public void updateScreenSize(int w, int h) {
        // Zero or negative sizes are ignored, and the last known size is kept.
        if (w > 0) screenWidth = w;
        if (h > 0) screenHeight = h;
    }

    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }

    public int getX(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        // An unknown id maps to 0, the top-left corner.
        if (p == null) return 0;
        // Example: x 0.052 on 1920 gives 99.84, which rounds to 100.
        return Math.round(p.x * screenWidth);
    }

    public int getY(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        if (p == null) return 0;
        return Math.round(p.y * screenHeight);
    }

    public float getScale(String elementId) {
        return layout.getScale(elementId, 1.0f);
    }

    public void setScale(String elementId, float scale) {
        layout.setScale(elementId, scale);
    }

    public float getOpacity(String elementId) {
        return layout.getOpacity(elementId, 1.0f);
    }

    public void setOpacity(String elementId, float opacity) {
        layout.setOpacity(elementId, opacity);
    }

    public boolean isVisible(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        // Visibility needs both the layout flag and the element's feature enabled. Ids with no
        // HudElement, or with a null featureId, depend on the layout flag alone.
        if (p == null || !p.visible) return false;
        HudElement element = byId(elementId);
        return element == null || element.featureId() == null
                || FeatureRegistry.isEnabled(element.featureId());
    }

    public void reset() { layout.reset(); }

    public void save() {
        try {
            layout.save(defaultFile());
        } catch (Throwable t) {
            // Save errors are logged, never thrown to the caller.
            log.warn("Failed to save HUD layout", t);
        }
    }

    public void load() {
        try {
            File file = defaultFile();
            // A missing file means defaults for every element.
            if (file == null || !file.exists()) {
                layout.reset();
                return;
            }
            HudLayout loaded = HudLayout.load(file);
            // Reset first so elements absent from the file get their defaults. Only ids in
            // ELEMENTS are copied, and other entries in the file are dropped.
            layout.reset();
            for (HudElement e : ELEMENTS) {
                HudLayout.HudPosition pos = loaded.get(e.id());
                if (pos != null) {
                    layout.set(e.id(), pos.x, pos.y, pos.visible, pos.scale, pos.opacity);
                }
            }
            log.info("HUD layout loaded from {}", file.getName());
        } catch (Throwable t) {
            // If HudLayout.load throws, reset has not run yet, so the current layout is kept.
            log.warn("Failed to load HUD layout", t);
        }
    }

    public static File defaultFile() {
        try {
            Minecraft mc = Minecraft.getInstance();
            File base = (mc != null && mc.gameDirectory != null)
                    ? mc.gameDirectory
                    : new File(".");
            return new File(base, "config/mivetix_hud.json");
        } catch (Throwable t) {
            // On any error, fall back to the working directory as well.
            return new File("config/mivetix_hud.json");
        }
    }
}
