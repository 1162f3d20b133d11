package com.mivetix.mod.feature.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Singleton over {@link HudLayout}: registers the default screen positions of the
 * HUD info overlays and exposes the position / scale / opacity / visibility
 * accessors that the HUD editor and the overlay renderers read.
 *
 * <h3>How to use from a renderer</h3>
 * <pre>
 *   HudElementManager hm = HudElementManager.get();
 *   if (hm != null) {                       // null only if init threw — see below
 *       if (hm.isVisible(HudElementManager.KEY_FPS)) {
 *           int x = hm.getX(HudElementManager.KEY_FPS);   // top-left px, already screen-scaled
 *           int y = hm.getY(HudElementManager.KEY_FPS);
 *           float s = hm.getScale(HudElementManager.KEY_FPS);
 *           float a = hm.getOpacity(HudElementManager.KEY_FPS);
 *           // ...draw at (x,y) scaled by s with alpha a...
 *       }
 *   }
 * </pre>
 *
 * <h3>Coordinate model</h3>
 * Layout stores resolution-independent fractions of the screen (see {@link HudLayout}).
 * This manager converts them to pixels using the size last passed to
 * {@link #updateScreenSize(int,int)}.
 *
 * <h3>Persistence</h3>
 * {@link #load()} / {@link #save()} round-trip the per-element layout to
 * {@code config/mivetix_hud.json} (see {@link #defaultFile()}).
 *
 * <p>Construction is wrapped defensively so a failure here yields a {@code null}
 * instance instead of an exception.</p>
 */
public final class HudElementManager {

    private static final Logger log = LoggerFactory.getLogger(HudElementManager.class);

    // ------------------------------------------------------------------
    //  Canonical element ids
    // ------------------------------------------------------------------

    public static final String KEY_FPS            = "fps";
    public static final String KEY_COORDS         = "coords";
    public static final String KEY_COMPASS        = "compass";
    public static final String KEY_ARMOR          = "armor";
    public static final String KEY_POTION         = "potion";
    public static final String KEY_WAYPOINTS      = "waypoints";
    public static final String KEY_SPRINT         = "sprint";
    public static final String KEY_DAMAGE         = "damage";
    public static final String KEY_SPEED          = "speed";
    public static final String KEY_DIRECTION      = "direction";
    public static final String KEY_TIME           = "time";
    public static final String KEY_BIOME          = "biome";
    public static final String KEY_KEYSTROKES     = "keystrokes";
    public static final String KEY_CPS            = "cps";
    public static final String KEY_MEMORY         = "memory";
    public static final String KEY_PERF           = "perf";
    public static final String KEY_PING           = "ping";
    public static final String KEY_DAY            = "day";
    public static final String KEY_DIRHUD         = "dirhud";
    public static final String KEY_XP             = "xp";
    public static final String KEY_COMBO          = "combo";
    public static final String KEY_CONN           = "conn";
    public static final String KEY_PLAYERS        = "players";
    public static final String KEY_REACH          = "reach";
    public static final String KEY_SERVER         = "server";
    public static final String KEY_MOTD           = "motd";
    public static final String KEY_ITEMCOUNT      = "itemcount";
    public static final String KEY_NOTIFICATIONS  = "notifications";

    /**
     * One registered HUD element: its stable id, a human display name, the owning
     * feature's id, and its default position. Position is resolution-independent:
     * {@code defaultX}/{@code defaultY} are fractions of screen width/height.
     */
    public record HudElement(
            String id,
            String name,
            String featureId,   // matches a FeatureRegistry id (gates visibility)
            float defaultX,
            float defaultY) {}

    /**
     * The registered elements, in stable order. Coordinates are top-left fractions
     * of the screen.
     */
    private static final List<HudElement> ELEMENTS;
    static {
        // List order is the order elements() returns and the order byId searches. Ids must be
        // unique, or byId only ever finds the first match.
        List<HudElement> e = new ArrayList<>();
        // Left column.
        e.add(new HudElement(KEY_FPS,       "FPS Display",        "fps_display",       0.002f, 0.004f));
        e.add(new HudElement(KEY_COORDS,    "Coordinates",        "coordinates",       0.002f, 0.022f));
        e.add(new HudElement(KEY_COMPASS,   "Compass",            "compass",           0.002f, 0.069f));
        e.add(new HudElement(KEY_ARMOR,     "Armor Status",       "armor_status",      0.002f, 0.102f));
        e.add(new HudElement(KEY_POTION,    "Potion Effects",     "potion_status",     0.002f, 0.222f));
        e.add(new HudElement(KEY_WAYPOINTS, "Waypoints",          "waypoints",         0.002f, 0.278f));
        e.add(new HudElement(KEY_SPRINT,    "Sprint Indicator",   "sprint_indicator",  0.002f, 0.330f));
        e.add(new HudElement(KEY_DAMAGE,    "Damage Indicator",   "damage_indicator",  0.002f, 0.348f));
        e.add(new HudElement(KEY_SPEED,     "Speed Indicator",    "speed_indicator",   0.002f, 0.366f));
        e.add(new HudElement(KEY_DIRECTION, "Direction Indicator","direction_indicator",0.002f, 0.384f));
        e.add(new HudElement(KEY_TIME,      "Time Display",       "time_display",      0.002f, 0.402f));
        e.add(new HudElement(KEY_BIOME,     "Biome Display",      "biome_display",     0.002f, 0.420f));
        e.add(new HudElement(KEY_DAY,       "Day Counter",        "day_counter",       0.002f, 0.438f));
        e.add(new HudElement(KEY_DIRHUD,    "Direction HUD",      "direction_hud",     0.002f, 0.456f));
        e.add(new HudElement(KEY_PING,      "Ping Display",       "ping_display",      0.002f, 0.474f));
        e.add(new HudElement(KEY_XP,        "XP Display",         "xp_display",        0.002f, 0.492f));
        e.add(new HudElement(KEY_COMBO,     "Combo Display",      "combo_display",     0.002f, 0.522f));
        e.add(new HudElement(KEY_CONN,      "Connection Status",  "connection_status", 0.002f, 0.540f));
        e.add(new HudElement(KEY_PLAYERS,   "Player Count",       "player_count",      0.002f, 0.558f));
        e.add(new HudElement(KEY_SERVER,    "Server Address",     "server_address",    0.002f, 0.576f));
        e.add(new HudElement(KEY_MOTD,      "MOTD Display",       "motd_display",      0.002f, 0.594f));
        e.add(new HudElement(KEY_ITEMCOUNT, "Item Counter",       "item_counter",      0.002f, 0.612f));
        // Bottom corners.
        e.add(new HudElement(KEY_REACH,       "Reach Display",       "reach_display",       0.930f, 0.915f));
        e.add(new HudElement(KEY_KEYSTROKES,  "Keystrokes",          "keystrokes",          0.002f, 0.870f));
        e.add(new HudElement(KEY_CPS,         "CPS",                 "cps",                 0.052f, 0.870f));
        e.add(new HudElement(KEY_MEMORY,      "Memory Stats",        "memory_stats",        0.930f, 0.855f));
        e.add(new HudElement(KEY_PERF,        "Performance Stats",   "performance_stats",   0.930f, 0.885f));
        // Notifications — top-right.
        e.add(new HudElement(KEY_NOTIFICATIONS,"Notifications",     "notifications",       0.890f, 0.037f));
        // The list is immutable, so elements() can return it directly without callers being able
        // to change the registry.
        ELEMENTS = List.copyOf(e);
    }

    // ------------------------------------------------------------------
    //  Singleton
    // ------------------------------------------------------------------

    private static volatile HudElementManager INSTANCE;

    /**
     * Each instance builds its own layout, and the constructor fills it with the defaults from
     * ELEMENTS.
     */
    private final HudLayout layout = new HudLayout();
    /** Screen size used to resolve fractional positions; updated via
     *  {@link #updateScreenSize(int,int)}. */
    private volatile int screenWidth  = 1920;
    private volatile int screenHeight = 1080;

    private HudElementManager() {
        // Every registered id gets its default position here. For an id the layout has no entry
        // for, getX and getY return 0 and isVisible returns false.
        for (HudElement e : ELEMENTS) {
            layout.registerDefault(e.id(), e.defaultX(), e.defaultY());
        }
    }

    /** The process-wide manager. Constructed lazily with defensive error isolation. */
    public static HudElementManager get() {
        // Double-checked locking depends on INSTANCE being volatile. If construction throws,
        // INSTANCE stays null and every later get() tries again and logs the error again.
        if (INSTANCE == null) {
            synchronized (HudElementManager.class) {
                if (INSTANCE == null) {
                    try {
                        INSTANCE = new HudElementManager();
                    } catch (Throwable t) {
                        // Defensive: a failure to build the layout must not throw
                        // into callers. Renderers/screens must null-check the return.
                        log.error("Failed to initialize HudElementManager", t);
                    }
                }
            }
        }
        // This can be null, so callers must check it.
        return INSTANCE;
    }

    // ------------------------------------------------------------------
    //  Registry queries
    // ------------------------------------------------------------------

    public HudLayout layout() { return layout; }

    /** All registered HUD elements in stable order (immutable). */
    public List<HudElement> elements() { return ELEMENTS; }

    /** Look up one element by id, or {@code null} if unknown. */
    public HudElement byId(String id) {
        // This is a linear scan over a few dozen entries. A null id matches nothing and returns
        // null.
        for (HudElement e : ELEMENTS) if (e.id().equals(id)) return e;
        return null;
    }

    // ------------------------------------------------------------------
    //  Renderer-facing position / scale / opacity / visibility API
    // ------------------------------------------------------------------

    /** Inform the manager of the current screen size so fractional layout
     *  positions resolve to correct pixels. Ignores non-positive values. */
    public void updateScreenSize(int w, int h) {
        // Width and height are checked separately, so a zero size (for example from a minimised
        // window) keeps the last good value for that dimension.
        if (w > 0) this.screenWidth = w;
        if (h > 0) this.screenHeight = h;
    }

    /** Current known screen width (px). */
    public int getScreenWidth() { return screenWidth; }
    /** Current known screen height (px). */
    public int getScreenHeight() { return screenHeight; }

    /**
     * The element's top-left X in screen pixels given the current resolution, or 0
     * for an unknown id.
     */
    public int getX(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        if (p == null) return 0;
        // For example, the reach default x of 0.930 at 1920 px wide is round(1785.6) = 1786.
        return Math.round(p.x * screenWidth);
    }

    /** The element's top-left Y in screen pixels given the current resolution. */
    public int getY(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        if (p == null) return 0;
        // For example, the reach default y of 0.915 at 1080 px high is round(988.2) = 988.
        return Math.round(p.y * screenHeight);
    }

    /** The element's scale factor (1.0 default). */
    public float getScale(String elementId) {
        return layout.getScale(elementId, 1.0f);
    }

    /** Set the element's scale. */
    public void setScale(String elementId, float scale) { layout.setScale(elementId, scale); }

    /** The element's opacity (default 1). */
    public float getOpacity(String elementId) {
        return layout.getOpacity(elementId, 1.0f);
    }

    /** Set the element's opacity. */
    public void setOpacity(String elementId, float opacity) { layout.setOpacity(elementId, opacity); }

    /**
     * Whether the element should be drawn: its layout visible flag AND its owning
     * feature's toggle in {@link FeatureRegistry}.
     */
    public boolean isVisible(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        // A hidden layout flag wins, whatever the feature toggle says.
        if (p == null || !p.visible) return false;
        HudElement el = byId(elementId);
        // An id with a layout entry but no registered element, or no featureId, is shown according
        // to its layout flag alone.
        return el == null || el.featureId() == null || FeatureRegistry.isEnabled(el.featureId());
    }

    // ------------------------------------------------------------------
    //  Reset + persistence
    // ------------------------------------------------------------------

    /** Reset every element back to its default layout. */
    public void reset() { layout.reset(); }

    /** Save the current layout to {@code config/mivetix_hud.json} (best-effort). */
    public void save() {
        // Any failure, including an Error, is logged and swallowed, so the caller cannot tell
        // whether the save succeeded.
        try { layout.save(defaultFile()); } catch (Throwable t) { log.warn("Failed to save HUD layout", t); }
    }

    /**
     * Load the saved layout from {@code config/mivetix_hud.json}, restoring each
     * registered element's position/scale/opacity/visibility. A missing file resets
     * to the defaults; errors are logged, never thrown.
     */
    public void load() {
        try {
            File file = defaultFile();
            // A missing file discards any unsaved in-memory changes and goes back to the defaults.
            if (file == null || !file.exists()) { layout.reset(); return; }
            HudLayout loaded = HudLayout.load(file);
            // Overlay the loaded values onto the registered id set (so an element
            // missing from the file keeps its default instead of vanishing).
            layout.reset();
            for (HudElement e : ELEMENTS) {
                HudLayout.HudPosition pos = loaded.get(e.id());
                if (pos != null) {
                    // Every stored field is copied as read, with no range checks on position,
                    // scale or opacity.
                    layout.set(e.id(), pos.x, pos.y, pos.visible, pos.scale, pos.opacity);
                }
            }
            log.info("HUD layout loaded from {}", file.getName());
        } catch (Throwable t) {
            log.warn("Failed to load HUD layout", t);
        }
    }

    /**
     * The on-disk location for the HUD position config: {@code config/mivetix_hud.json}
     * under the game directory, or relative to the working directory if that can't be
     * resolved.
     */
    public static java.io.File defaultFile() {
        try {
            Minecraft mc = Minecraft.getInstance();
            // If the game directory is not available, the path is resolved against the process
            // working directory.
            java.io.File base = (mc != null && mc.gameDirectory != null)
                    ? mc.gameDirectory
                    : new java.io.File(".");
            return new java.io.File(base, "config/mivetix_hud.json");
        } catch (Throwable t) {
            // A failure while looking up the game directory falls back to the same relative path.
            return new java.io.File("config/mivetix_hud.json");
        }
    }
}
