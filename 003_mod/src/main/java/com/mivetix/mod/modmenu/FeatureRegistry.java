/*
 * Holds the fixed catalogue of features, built once in the static block, and two live maps: on/off
 * states and free-form string values. Reads go through ensureLoaded, which fills both maps from
 * the properties file the first time. setEnabled updates a state and pushes the effective result
 * to the feature's own class through handOn, while setValue and applyStateSnapshot write the file
 * through save. isEnabled folds in the panic switch; rawState gives the stored or default state
 * without it.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.freelook.FreelookFeature;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.fullbright.NightVisionFeature;
import com.mivetix.mod.feature.hudinfo.CompassOverlay;
import com.mivetix.mod.feature.hudinfo.CoordOverlay;
import com.mivetix.mod.feature.hudinfo.ItemCounterOverlay;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;
import com.mivetix.mod.feature.perfstats.PerformanceStatsOverlay;
import com.mivetix.mod.feature.pvp.PvpManager;
import com.mivetix.mod.feature.social.FriendAlerts;
import com.mivetix.mod.feature.status.ArmorStatusOverlay;
import com.mivetix.mod.feature.status.BiomeOverlay;
import com.mivetix.mod.feature.status.ComboOverlay;
import com.mivetix.mod.feature.status.ConnectionStatusOverlay;
import com.mivetix.mod.feature.status.DamageIndicatorOverlay;
import com.mivetix.mod.feature.status.DayCounterOverlay;
import com.mivetix.mod.feature.status.DirectionHudOverlay;
import com.mivetix.mod.feature.status.DirectionIndicatorOverlay;
import com.mivetix.mod.feature.status.MotdOverlay;
import com.mivetix.mod.feature.status.PingOverlay;
import com.mivetix.mod.feature.status.PlayerCountOverlay;
import com.mivetix.mod.feature.status.PotionStatusOverlay;
import com.mivetix.mod.feature.status.ReachOverlay;
import com.mivetix.mod.feature.status.ServerAddressOverlay;
import com.mivetix.mod.feature.status.SpeedIndicatorOverlay;
import com.mivetix.mod.feature.status.SprintIndicatorOverlay;
import com.mivetix.mod.feature.status.TimeOverlay;
import com.mivetix.mod.feature.status.XpOverlay;
import com.mivetix.mod.feature.survival.AutoEat;
import com.mivetix.mod.feature.waypoints.DeathWaypoint;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.feature.zoom.ZoomFeature;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * The central registry of toggleable features (id, name, description, category, default, icon)
 * and a shared string key/value store that screens, keybinds and {@code SettingsManager} write to.
 *
 * <p>Both are kept in {@code config/mivetix/features.properties} under the game folder: a feature
 * state as {@code feature.<id>=true|false}, a value as {@code value.<key>=...}. The file is read
 * lazily on first use and written by {@link #save()}, which a changed value and an applied
 * snapshot call themselves. The {@code panic_mode} feature is a master switch: while it is on,
 * every other feature reads as disabled, and the stored states come back when it is released.</p>
 *
 * <p>Many features keep their own switch in their class, and that is what the game reads: each
 * switch made here, and panic, is handed to it; the mod's start hands all ({@link #handOnAll()}).</p>
 */
public final class FeatureRegistry {

    private static final Logger log = LoggerFactory.getLogger(FeatureRegistry.class);

    private static final String FILE_NAME = "features.properties";
    /**
     * The prefixes split one file into two maps: a line "feature.zoom=true" is the state of zoom,
     * and "value.x=1.5" is the value under key "x". Lines with neither prefix are dropped on load.
     */
    private static final String STATE_PREFIX = "feature.";
    private static final String VALUE_PREFIX = "value.";
    /**
     * This is also a registered feature id, so it is stored, toggled and snapshotted like any
     * other state.
     */
    private static final String PANIC_ID = "panic_mode";

    /** Mod-menu tabs. HeroModMenuScreen switches over every constant with no default. */
    public enum Category {
        VISUAL, HUD, SOCIAL, PERFORMANCE, TOOLS, MISC, GAMEPLAY, CHAT,
        SECURITY, STORAGE, NETWORK, AUDIO, INTERFACE, ACCESSIBILITY, DEVELOPER, SYSTEM
    }

    /** One toggleable feature. */
    public record Feature(String id, String name, String description, Category category,
                          boolean defaultEnabled, String icon) {}

    /**
     * Catalogue details: lifecycle is "stable", "beta" or "experimental"; spec names the class
     * that implements the feature (under com.mivetix.mod).
     */
    public record FeatureInfo(String lifecycle, String spec) {}

    /**
     * An immutable copy of REGISTERED made at the end of the static block; every catalogue read
     * uses it.
     */
    private static final List<Feature> FEATURES;
    /**
     * These three are filled by add() during the static block, so they must stay declared above
     * it. Static fields initialise in text order, and if moved below the block they would still be
     * null when add runs.
     */
    private static final List<Feature> REGISTERED = new ArrayList<>();
    /**
     * Keyed by id. A repeated id would replace the earlier Feature here while REGISTERED kept
     * both, so ids must be unique.
     */
    private static final Map<String, Feature> BY_ID = new LinkedHashMap<>();
    private static final Map<String, FeatureInfo> INFO = new LinkedHashMap<>();

    static {
        // Visual
        add("zoom", "Zoom", "Smooth zoom; scroll to change the level", Category.VISUAL, false, "◎",
                "beta", "feature/zoom/ZoomFeature");
        // Each id is both the suffix of its "feature." line in the file and a case label in
        // handOn. Renaming one leaves its stored state under the old id, which getStateSnapshot
        // still carries.
        add("fullbright", "Fullbright", "Gamma or night-vision brightness", Category.VISUAL, false, "☀",
                "stable", "feature/fullbright/FullbrightFeature");
        add("freelook", "Freelook", "Hold Left Alt to look around without turning", Category.VISUAL, false, "◐",
                "beta", "feature/freelook/FreelookFeature");
        add("night_vision", "Night Vision", "Keeps a night vision effect on", Category.VISUAL, false, "☾",
                "beta", "feature/fullbright/NightVisionFeature");
        add("crosshair", "Custom Crosshair", "Cross, dot, circle or dynamic crosshair", Category.VISUAL, true, "✚",
                "stable", "feature/crosshair/CrosshairManager");
        // HUD widgets (ids match the HudElementManager feature ids)
        add("fps_display", "FPS Display", "Frames per second, colour-coded", Category.HUD, true, "▲",
                "stable", "overlay/HeroOverlay");
        add("coordinates", "Coordinates", "X / Y / Z of the player", Category.HUD, true, "⌖",
                "stable", "feature/hudinfo/CoordOverlay");
        add("compass", "Compass", "Heading strip with cardinal points", Category.HUD, false, "✦",
                "stable", "feature/hudinfo/CompassOverlay");
        add("armor_status", "Armor Status", "Worn armor and its durability", Category.HUD, true, "⛨",
                "stable", "feature/status/ArmorStatusOverlay");
        add("potion_status", "Potion Effects", "Active effects with level and time left", Category.HUD, true, "⚗",
                "stable", "feature/status/PotionStatusOverlay");
        add("waypoints", "Waypoints", "Nearby waypoints with distance", Category.HUD, true, "⚑",
                "stable", "feature/waypoints/WaypointRenderer");
        add("keystrokes", "Keystrokes", "WASD, space and mouse buttons", Category.HUD, true, "⌨",
                "stable", "feature/keystrokes/KeystrokesOverlay");
        add("cps", "CPS", "Clicks per second, left and right", Category.HUD, true, "☝",
                "stable", "feature/keystrokes/KeystrokesOverlay");
        add("sprint_indicator", "Sprint Indicator", "Shows when you are sprinting", Category.HUD, false, "»",
                "stable", "feature/status/SprintIndicatorOverlay");
        add("damage_indicator", "Damage Indicator", "Flashes the damage you take", Category.HUD, false, "♥",
                "stable", "feature/status/DamageIndicatorOverlay");
        add("speed_indicator", "Speed Indicator", "Horizontal speed in blocks per second", Category.HUD, false, "➜",
                "stable", "feature/status/SpeedIndicatorOverlay");
        add("direction_indicator", "Direction Indicator", "Facing direction and yaw", Category.HUD, false, "↗",
                "stable", "feature/status/DirectionIndicatorOverlay");
        add("time_display", "Time Display", "In-game time of day", Category.HUD, false, "◷",
                "stable", "feature/status/TimeOverlay");
        add("biome_display", "Biome Display", "Biome at your feet", Category.HUD, false, "♣",
                "stable", "feature/status/BiomeOverlay");
        add("day_counter", "Day Counter", "Days passed in this world", Category.HUD, false, "☼",
                "beta", "feature/status/DayCounterOverlay");
        add("direction_hud", "Direction HUD", "Cardinal direction banner", Category.HUD, false, "⇧",
                "beta", "feature/status/DirectionHudOverlay");
        add("xp_display", "XP Display", "Level and progress to the next one", Category.HUD, false, "✧",
                "beta", "feature/status/XpOverlay");
        add("item_counter", "Item Counter", "Count of the held item in the inventory", Category.HUD, false, "#",
                "beta", "feature/hudinfo/ItemCounterOverlay");
        // Gameplay
        add("combo_display", "Combo Display", "Consecutive hits on a target", Category.GAMEPLAY, false, "⚔",
                "beta", "feature/status/ComboOverlay");
        add("reach_display", "Reach Display", "Distance of your last hit", Category.GAMEPLAY, false, "↔",
                "beta", "feature/status/ReachOverlay");
        add("auto_sprint", "Auto Sprint", "Sprints while you walk forward", Category.GAMEPLAY, false, "⇶",
                "beta", "feature/pvp/AutoSprint");
        add("anti_afk", "Anti-AFK", "A small turn after 15 s idle", Category.GAMEPLAY, false, "↻",
                "beta", "feature/pvp/AntiAfk");
        add("auto_eat", "Auto Eat", "Eats hotbar food when hungry", Category.GAMEPLAY, false, "☕",
                "beta", "feature/survival/AutoEat");
        add("death_waypoint", "Death Waypoint", "A waypoint where you died, set on respawn", Category.GAMEPLAY,
                false, "✝", "beta", "feature/waypoints/DeathWaypoint");
        // Social
        add("friend_alerts", "Friend Alerts", "A notification when a friend comes online", Category.SOCIAL, false,
                "☻", "beta", "feature/social/FriendAlerts");
        // Network
        add("ping_display", "Ping Display", "Your latency to the server", Category.NETWORK, false, "☎",
                "beta", "feature/status/PingOverlay");
        add("connection_status", "Connection Status", "Singleplayer, multiplayer or offline", Category.NETWORK, false, "⇄",
                "beta", "feature/status/ConnectionStatusOverlay");
        add("player_count", "Player Count", "Players online on the server", Category.NETWORK, false, "☺",
                "beta", "feature/status/PlayerCountOverlay");
        add("server_address", "Server Address", "Address of the server you are on", Category.NETWORK, false, "⌂",
                "beta", "feature/status/ServerAddressOverlay");
        add("motd_display", "MOTD Display", "The server's message of the day", Category.NETWORK, false, "✉",
                "experimental", "feature/status/MotdOverlay");
        // Performance
        add("memory_stats", "Memory Stats", "Heap used and allocated", Category.PERFORMANCE, false, "▤",
                "stable", "overlay/HeroOverlay");
        add("performance_stats", "Performance Stats", "FPS, memory and GC summary", Category.PERFORMANCE, false, "↑",
                "stable", "feature/perfstats/PerformanceStatsOverlay");
        // Interface
        add("notifications", "Notifications", "Toasts for client events", Category.INTERFACE, true, "✉",
                "stable", "feature/notification/NotificationManager");
        // Accessibility (read and written by AccessibilityBridge)
        add("color_blind_filter", "Color Blind Filter", "Recolours HUD text for colour vision deficiency",
                Category.ACCESSIBILITY, false, "◑", "beta", "feature/accessibility/AccessibilityBridge");
        add("high_contrast", "High Contrast", "Stronger contrast in MiveTix screens", Category.ACCESSIBILITY, false, "◧",
                "beta", "feature/accessibility/AccessibilityBridge");
        add("reduced_motion", "Reduced Motion", "Fewer animations", Category.ACCESSIBILITY, false, "≈",
                "beta", "feature/accessibility/AccessibilityBridge");
        add("ui_scaling", "UI Scaling", "Custom scale for MiveTix screens", Category.ACCESSIBILITY, false, "⤢",
                "beta", "feature/accessibility/AccessibilityBridge");
        add("screen_reader", "Screen Reader", "Narration hints for MiveTix screens", Category.ACCESSIBILITY, false, "♪",
                "experimental", "feature/accessibility/AccessibilityBridge");
        add("keyboard_navigation", "Keyboard Navigation", "Move through MiveTix screens with the keyboard",
                Category.ACCESSIBILITY, false, "⇥", "experimental", "feature/accessibility/AccessibilityBridge");
        // Security
        add("screenshot_mode", "Screenshot Mode", "Hides coordinates, server address, waypoints and the watermark",
                Category.SECURITY, false, "⎙", "stable", "feature/security/ScreenshotMode");
        // Panic mode is one more entry, in SECURITY, off by default; it is the one id whose state
        // changes how isEnabled reads all the others.
        add(PANIC_ID, "Panic Mode", "Turns every other feature off until released", Category.SECURITY, false, "⚠",
                "stable", "modmenu/FeatureRegistry");
        // Frozen here once every add has run; REGISTERED is not read again after this.
        FEATURES = List.copyOf(REGISTERED);
    }

    /** Stored on/off states; features never set read their default. */
    private static final Map<String, Boolean> states = new ConcurrentHashMap<>();
    /**
     * Free-form values, keyed without the "value." prefix. ConcurrentHashMap holds no null values,
     * which is why setValue removes the key for a null value instead of storing it.
     */
    private static final Map<String, String> values = new ConcurrentHashMap<>();
    /**
     * Volatile, so ensureLoaded's unlocked first check sees a load finished on another thread.
     */
    private static volatile boolean loaded;

    private FeatureRegistry() {}

    private static void add(String id, String name, String description, Category category,
                            boolean defaultEnabled, String icon, String lifecycle, String spec) {
        Feature f = new Feature(id, name, description, category, defaultEnabled, icon);
        REGISTERED.add(f);
        BY_ID.put(id, f);
        INFO.put(id, new FeatureInfo(lifecycle, spec));
    }

    /* ---------- Catalogue ---------- */

    /** Every feature in registration order (immutable). */
    public static List<Feature> getAllFeatures() {
        return FEATURES;
    }

    /**
     * A new list per call, in registration order; it is empty for a category with no features.
     */
    public static List<Feature> getByCategory(Category category) {
        List<Feature> out = new ArrayList<>();
        for (Feature f : FEATURES) {
            if (f.category() == category) out.add(f);
        }
        return out;
    }

    /** Lifecycle and spec of a feature, or null for an unknown id. */
    public static FeatureInfo getInfo(String id) {
        return id == null ? null : INFO.get(id);
    }

    /* ---------- States ---------- */

    /**
     * Whether a feature is on. While panic mode is engaged every other feature reads as off. An
     * unknown id is off unless a state was stored for it.
     */
    public static boolean isEnabled(String id) {
        if (id == null) return false;
        ensureLoaded();
        // Example: with panic stored on, isEnabled("zoom") is false whatever zoom's stored state
        // is, while isEnabled("panic_mode") itself still reads true.
        if (!PANIC_ID.equals(id) && rawState(PANIC_ID)) return false;
        return rawState(id);
    }

    public static void setEnabled(String id, boolean enabled) {
        if (id == null) return;
        ensureLoaded();
        // The old state is taken without panic applied, so the comparison is between stored
        // states.
        boolean was = rawState(id);
        // Stored even when unchanged, so the state no longer follows its default. setEnabled never
        // calls save(): the new state reaches the file only when save runs, for example after the
        // next changed value.
        states.put(id, enabled);
        if (was == enabled) return;
        if (PANIC_ID.equals(id)) {
            log.info("Panic mode {}", enabled ? "engaged: every feature reads as off" : "released");
            // Panic changes what isEnabled returns for every feature, so the switch of every class
            // is refreshed, not just one.
            handOnAll();
        } else {
            log.debug("Feature {} -> {}", id, enabled ? "on" : "off");
            // While panic is engaged handOn passes off, so switching a feature on during panic
            // stores it but leaves its class off until panic is released.
            handOn(id);
        }
    }

    /** Hands every feature's state, as {@link #isEnabled} reads it, to the class's own switch. */
    public static void handOnAll() {
        for (Feature f : FEATURES) handOn(f.id());
    }

    /** Ids whose class keeps no switch of its own (read here directly) are left alone. */
    private static void handOn(String id) {
        // isEnabled rather than rawState, so the class receives the state with panic applied.
        boolean on = isEnabled(id);
        switch (id) {
            case "zoom" -> ZoomFeature.setEnabled(on);
            case "fullbright" -> FullbrightFeature.setEnabled(on);
            case "freelook" -> FreelookFeature.setEnabled(on);
            case "night_vision" -> NightVisionFeature.setEnabled(on);
            case "crosshair" -> CrosshairManager.setEnabled(on);
            case "coordinates" -> CoordOverlay.setEnabled(on);
            case "compass" -> CompassOverlay.setEnabled(on);
            case "armor_status" -> ArmorStatusOverlay.setEnabled(on);
            case "potion_status" -> PotionStatusOverlay.setEnabled(on);
            case "waypoints" -> WaypointManager.setEnabled(on);
            case "keystrokes" -> KeystrokesOverlay.setEnabled(on);
            case "sprint_indicator" -> SprintIndicatorOverlay.setEnabled(on);
            case "damage_indicator" -> DamageIndicatorOverlay.setEnabled(on);
            case "speed_indicator" -> SpeedIndicatorOverlay.setEnabled(on);
            case "direction_indicator" -> DirectionIndicatorOverlay.setEnabled(on);
            case "time_display" -> TimeOverlay.setEnabled(on);
            case "biome_display" -> BiomeOverlay.setEnabled(on);
            case "day_counter" -> DayCounterOverlay.setEnabled(on);
            case "direction_hud" -> DirectionHudOverlay.setEnabled(on);
            case "xp_display" -> XpOverlay.setEnabled(on);
            case "item_counter" -> ItemCounterOverlay.setEnabled(on);
            case "combo_display" -> ComboOverlay.setEnabled(on);
            case "reach_display" -> ReachOverlay.setEnabled(on);
            case "ping_display" -> PingOverlay.setEnabled(on);
            case "connection_status" -> ConnectionStatusOverlay.setEnabled(on);
            case "player_count" -> PlayerCountOverlay.setEnabled(on);
            case "server_address" -> ServerAddressOverlay.setEnabled(on);
            case "motd_display" -> MotdOverlay.setEnabled(on);
            case "performance_stats" -> PerformanceStatsOverlay.setEnabled(on);
            case "auto_sprint" -> PvpManager.setAutoSprint(on);
            case "anti_afk" -> PvpManager.setAntiAfk(on);
            case "auto_eat" -> AutoEat.setEnabled(on);
            case "death_waypoint" -> DeathWaypoint.setEnabled(on);
            case "friend_alerts" -> FriendAlerts.setEnabled(on);
            // A new feature whose class keeps its own switch needs a case here; otherwise its
            // class never hears of toggles or of panic.
            default -> { }
        }
    }

    public static boolean isPanicEngaged() {
        ensureLoaded();
        // The stored panic flag itself; isEnabled("panic_mode") gives the same answer.
        return rawState(PANIC_ID);
    }

    /** Stored state of every registered feature (default when never set), panic not applied. */
    public static Map<String, Boolean> getStateSnapshot() {
        ensureLoaded();
        Map<String, Boolean> out = new LinkedHashMap<>();
        // Registered ids come first, in catalogue order, each with its stored state or its
        // default.
        for (Feature f : FEATURES) out.put(f.id(), rawState(f.id()));
        // States of ids that are no longer registered are kept too.
        for (Map.Entry<String, Boolean> e : new TreeMap<>(states).entrySet()) {
            // putIfAbsent keeps the entries for registered ids; the extra stored ids follow in
            // alphabetical order from the TreeMap copy.
            out.putIfAbsent(e.getKey(), e.getValue());
        }
        return out;
    }

    private static boolean rawState(String id) {
        // A stored state wins over the default; an id that is neither stored nor registered reads
        // as off.
        Boolean b = states.get(id);
        if (b != null) return b;
        Feature f = BY_ID.get(id);
        return f != null && f.defaultEnabled();
    }

    /* ---------- Values ---------- */

    public static String getValue(String key, String def) {
        if (key == null) return def;
        ensureLoaded();
        String v = values.get(key);
        return v != null ? v : def;
    }

    /** A null value removes the key. A change is written at once, so it outlives a restart. */
    public static void setValue(String key, String value) {
        if (key == null) return;
        ensureLoaded();
        // put and remove both return the previous value, so one comparison catches real changes.
        // Setting "x" to "1" twice writes the file once, and removing a missing key writes
        // nothing.
        String was = value == null ? values.remove(key) : values.put(key, value);
        if (!Objects.equals(was, value)) save();
    }

    public static Map<String, String> getValueSnapshot() {
        ensureLoaded();
        // A sorted copy, so the caller can't change the live map through it.
        return new TreeMap<>(values);
    }

    /**
     * Replaces the stored states and values with a snapshot (crash backup restore) and saves
     * them. A null map leaves that half unchanged; null entries are skipped.
     */
    public static void applyStateSnapshot(Map<String, Boolean> stateSnapshot, Map<String, String> valueSnapshot) {
        // Loaded first, so a lazy load triggered later can't clear the applied snapshot.
        ensureLoaded();
        // Same lock as load and save, which are static synchronized methods of this class, so
        // neither of them runs halfway through the replacement.
        synchronized (FeatureRegistry.class) {
            if (stateSnapshot != null) {
                states.clear();
                // Null keys and values are skipped because ConcurrentHashMap rejects them.
                stateSnapshot.forEach((k, v) -> { if (k != null && v != null) states.put(k, v); });
            }
            if (valueSnapshot != null) {
                values.clear();
                valueSnapshot.forEach((k, v) -> { if (k != null && v != null) values.put(k, v); });
            }
        }
        // The counts are those of the maps after replacement, including a half left unchanged by a
        // null argument.
        log.info("Applied feature snapshot ({} states, {} values)", states.size(), values.size());
        save();
    }

    /* ---------- Persistence ---------- */

    /**
     * Reads {@code config/mivetix/features.properties}, replacing what is in memory. Runs lazily
     * on first use; calling it again re-reads the file, as a restart does. With no game folder or
     * no file the registry starts from the defaults.
     */
    public static synchronized void load() {
        // Both maps are emptied first, so keys that are gone from the file also vanish from memory
        // on a re-read.
        states.clear();
        values.clear();
        // Set before the read, so a missing or unreadable file still counts as loaded and the
        // defaults stay in force rather than being read again on every call.
        loaded = true;
        File file = resolveFile();
        // Without a game folder or a file the cleared maps stand, so every state reads its
        // default.
        if (file == null || !file.exists()) return;
        Properties props = new Properties();
        try (FileReader reader = new FileReader(file)) {
            props.load(reader);
        } catch (Exception e) {
            log.warn("Failed to read {}", file, e);
            // A read error leaves the maps empty, as a missing file does.
            return;
        }
        for (String key : props.stringPropertyNames()) {
            String v = props.getProperty(key);
            if (key.startsWith(STATE_PREFIX)) {
                // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1" loads
                // as off; whitespace around the text is trimmed first.
                states.put(key.substring(STATE_PREFIX.length()), Boolean.parseBoolean(v.trim()));
            } else if (key.startsWith(VALUE_PREFIX)) {
                // Values keep their exact text, spaces included.
                values.put(key.substring(VALUE_PREFIX.length()), v);
            }
        }
        log.info("Loaded {} feature states and {} values", states.size(), values.size());
    }

    /** Writes every stored state and value. Failures are logged, never thrown. */
    public static synchronized void save() {
        // Loading first matters: a save before any load would write empty maps over the states on
        // disk.
        ensureLoaded();
        File file = resolveFile();
        if (file == null) {
            log.debug("No game folder yet; feature registry not saved");
            return;
        }
        try {
            Properties props = new Properties();
            states.forEach((k, v) -> props.setProperty(STATE_PREFIX + k, String.valueOf(v)));
            values.forEach((k, v) -> props.setProperty(VALUE_PREFIX + k, v));
            File dir = file.getParentFile();
            // mkdirs creates config/mivetix on the first save.
            if (dir != null && !dir.exists()) dir.mkdirs();
            // Written beside the target and moved over it, so a crash never leaves half a file.
            File tmp = new File(dir, FILE_NAME + ".tmp");
            try (FileWriter writer = new FileWriter(tmp)) {
                props.store(writer, "MiveTix features");
            }
            try {
                Files.move(tmp.toPath(), file.toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // Where the file system can't move atomically, the plain replacing move is used
                // instead.
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // Any failure, including one in the move, is logged, and the in-memory maps stay as
            // they are.
            log.warn("Failed to save feature registry", e);
        }
    }

    private static void ensureLoaded() {
        // Double-checked: the unlocked read skips the lock once loading is done, and the second
        // check under the lock stops two threads from both loading.
        if (!loaded) {
            synchronized (FeatureRegistry.class) {
                if (!loaded) load();
            }
        }
    }

    /** The file under the current game folder, or null while there is no game instance. */
    private static File resolveFile() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gameDirectory != null) {
                // Resolved against the game folder, so each game instance keeps its own file.
                return new File(mc.gameDirectory, "config/mivetix/" + FILE_NAME);
            }
        } catch (Throwable ignored) {
            // No game instance (e.g. a unit test without the stand-in game): memory only.
        }
        return null;
    }
}
