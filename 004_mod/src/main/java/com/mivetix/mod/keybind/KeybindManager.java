/*
 * Manages the mod's named hotkeys. registerAll declares each action with a default key code and a
 * label. For each one, reg restores any saved code from FeatureRegistry, creates and registers a
 * KeyMapping, and hooks an end-of-tick listener that forwards every click to the FeatureRouter.
 * The per-action maps and actionOrder are the shared state. rebind, resetBinding and resetAll
 * change the stored code, the live mapping and the saved value together. findConflicts and keyName
 * work only from in-memory codes. registerAll must run first, or every action is unknown.
 */
package com.mivetix.mod.keybind;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.FeatureRouter;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/**
 * Registers and manages keybinds via {@link HeroKeybindCompat}.
 * All hotkeys are configurable.
 */
public class KeybindManager {

    private static final Logger log = LoggerFactory.getLogger(KeybindManager.class);

    private static final String VALUE_PREFIX = "keybind.";

    /**
     * Created here and exposed through getRouter; every click drained by the tick listeners is
     * dispatched to it.
     */
    private final FeatureRouter router;
    /**
     * Maps each action name to its live KeyMapping; an action whose registration failed has a
     * binding but no entry here.
     */
    private final Map<String, KeyMapping> mappings = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Maps each action to its current key code, with -1 meaning unbound; rebind, getBindings and
     * findConflicts all read this map.
     */
    private final Map<String, Integer> bindings = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Defaults recorded at registration and used by resetBinding; rebind never changes them.
     */
    private final Map<String, Integer> defaultKeys = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> descriptions = new java.util.concurrent.ConcurrentHashMap<>();
    /** Registration order of actions, also the UI enumeration order. */
    private final List<String> actionOrder = java.util.Collections.synchronizedList(new ArrayList<>());

    public KeybindManager(MiveTixBootstrap bootstrap) {
        this.router = new FeatureRouter(bootstrap);
    }

    public FeatureRouter getRouter() {
        return router;
    }

    /**
     * Register all keybinds (GLFW key codes; -1 = unbound).
     */
    public void registerAll() {
        // Core navigation
        reg("dashboard",       296,              "Hero Dashboard");
        reg("overlay_toggle",  79,               "Toggle Overlay");
        reg("social_menu",     89,               "Social Menu");
        reg("marketplace",     75,               "Marketplace");
        reg("screenshot",      291,              "Screenshot");
        reg("replay",          74,               "Replay");
        reg("builder",         66,               "Build Planner");
        reg("creator",         59,               "Creator Toolkit");
        reg("notifications",   78,               "Notifications");
        reg("mod_menu",        77,               "Mod Menu");
        reg("settings",        344,              "Hero Settings");

        // Sub-panels
        reg("accessibility",   -1,               "Accessibility Settings");
        reg("macro",           -1,               "Macros");
        reg("backup",          -1,               "Backup");
        reg("voice",           86,               "Voice Chat");

        // Power user
        reg("commands",        300,              "Commands");
        reg("friends",         298,              "Friends");
        reg("guilds",          -1,               "Guilds");
        reg("profile",         85,               "Profile");
        reg("inventory",       73,               "Inventory Tools");
        reg("performance",     297,              "Performance");
        reg("hud_editor",      72,               "HUD Editor");

        // Power tools
        reg("keybinds",        -1,               "Keybind Editor");
        reg("crosshair_editor", 88,              "Crosshair Editor");
        reg("waypoint_manager", 295,             "Waypoint Manager");
        reg("performance_profiles", 80,          "Performance Profiles");
        reg("panic",           299,              "Panic Mode (disable all features)");
        reg("compat_badge",    301,              "Compatibility Badge");

        reg("zoom",            67,               "Zoom");
        reg("fullbright",      71,               "Fullbright");
        reg("freelook",        342,              "Freelook (hold)");

        // Counts only mappings created successfully; a name whose KeyMapping failed is still in
        // bindings and actionOrder but is not counted here.
        log.info("Registered {} keybinds", mappings.size());
    }

    private void reg(String name, int defaultKey, String description) {
        // The default and label are recorded first, even if the KeyMapping step below fails, so
        // labels and resets still work for that action.
        defaultKeys.put(name, defaultKey);
        descriptions.put(name, description);
        // Restore the persisted key if present (survives restarts); otherwise default.
        int key = defaultKey;
        try {
            // Saved under keybind.<name>. A non-numeric value makes parseInt throw and keeps the
            // default, e.g. "abc" keeps the default while " 75 " becomes 75 after trim.
            String persisted = FeatureRegistry.getValue(VALUE_PREFIX + name, null);
            if (persisted != null) {
                key = Integer.parseInt(persisted.trim());
            }
        } catch (Exception ignored) {
            // Malformed persisted value: fall back to the default key.
        }
        bindings.put(name, key);
        // The contains check keeps a repeated reg of the same name from listing the action twice;
        // the synchronized block makes the check and the add one step on the shared list.
        synchronized (actionOrder) {
            if (!actionOrder.contains(name)) {
                actionOrder.add(name);
            }
        }
        try {
            // The translation key is key.mivetix.<name>, e.g. key.mivetix.zoom, and the mapping
            // starts on the restored key rather than always the default.
            KeyMapping mapping = HeroKeybindCompat.create("key.mivetix." + name, key);
            HeroKeybindCompat.register(mapping);
            mappings.put(name, mapping);

            // Drain this mapping's clicks at the end of every client tick and
            // dispatch each one to the router.
            final KeyMapping m = mapping;
            final int boundKey = key;
            // Adds one listener per registered action. The while loop drains every click queued
            // since the last tick, so two quick presses lead to two router calls.
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                while (m.consumeClick()) {
                    router.onKeyPressed(name, boundKey);
                }
            });
            if (key != defaultKey) {
                log.info("Keybind {} restored to persisted key {}", name, key);
            }
        } catch (Exception e) {
            log.warn("Failed to register keybind {}: {}", name, e.getMessage());
        }
    }

    public Map<String, Integer> getBindings() {
        // Returns an unmodifiable snapshot; later rebinds do not show up in it.
        return Map.copyOf(bindings);
    }

    /** All rebindable action names in registration order. */
    public java.util.List<String> getActions() {
        synchronized (actionOrder) {
            return java.util.List.copyOf(actionOrder);
        }
    }

    public String getDescription(String action) {
        // An unknown action falls back to its own name as the label.
        return descriptions.getOrDefault(action, action);
    }

    public int getDefaultKey(String action) {
        // Returns -1 for an unknown action, which rebind then refuses as unknown.
        return defaultKeys.getOrDefault(action, -1);
    }

    /**
     * Rebind an action to a new key code, update the live Minecraft key mapping,
     * and persist the choice so it survives restarts.
     */
    public void rebind(String action, int keyCode) {
        // Only actions passed to reg can be rebound; any other name is refused with a warning and
        // nothing changes.
        if (action == null || !bindings.containsKey(action)) {
            log.warn("Cannot rebind unknown action {}", action);
            return;
        }
        // The in-memory code changes first, so findConflicts and getBindings see it even if
        // applying or saving fails below.
        bindings.put(action, keyCode);
        KeyMapping mapping = mappings.get(action);
        if (mapping != null) {
            // Skipped for actions whose mapping failed to register; the code is still stored and
            // saved.
            applyKey(mapping, keyCode);
        }
        try {
            // Each rebind writes and saves at once, so resetAll saves once per action.
            FeatureRegistry.setValue(VALUE_PREFIX + action, String.valueOf(keyCode));
            FeatureRegistry.save();
        } catch (Throwable t) {
            log.warn("Failed to persist keybind {}: {}", action, t.toString());
        }
        log.info("Rebound {} to key {}", action, keyCode);
    }

    /** Restore a single action to its registered default key (persisted). */
    public void resetBinding(String action) {
        // A null action does nothing; an unknown one reaches rebind with -1 and is refused there.
        if (action == null) return;
        rebind(action, getDefaultKey(action));
    }

    /** Restore every action to its registered default key (persisted). */
    public void resetAll() {
        // Iterates a copy taken from getActions, so rebinds during the loop cannot disturb the
        // list.
        for (String action : getActions()) {
            resetBinding(action);
        }
        log.info("All keybinds reset to defaults");
    }

    /**
     * Actions currently sharing {@code keyCode} (a duplicate-key conflict).
     * Pure: reads the in-memory bindings map only.
     *
     * @return the (possibly empty) list of conflicting action names, sorted
     */
    public java.util.List<String> findConflicts(int keyCode) {
        return findConflictsIn(bindings, keyCode);
    }

    /**
     * Pure version of {@link #findConflicts(int)} over an explicit bindings map so it
     * can be unit-tested without a live {@code KeybindManager}. An unbound key (-1)
     * never conflicts.
     */
    public static java.util.List<String> findConflictsIn(java.util.Map<String, Integer> bindings,
                                                         int keyCode) {
        // A null map or -1 returns an immutable empty list; otherwise the result is a fresh
        // mutable list.
        if (bindings == null || keyCode == -1) {
            return java.util.List.of();
        }
        java.util.ArrayList<String> result = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, Integer> e : bindings.entrySet()) {
            // Compares by value after unboxing; a null value is skipped instead of throwing.
            if (e.getValue() != null && e.getValue() == keyCode) {
                result.add(e.getKey());
            }
        }
        // Sorted by name, e.g. zoom and fullbright both on 71 give [fullbright, zoom]. A key used
        // by one action returns a one-element list, so a real conflict means two or more names.
        java.util.Collections.sort(result);
        return result;
    }

    /**
     * Human-readable name for a GLFW key code. Uses GLFW's localized key-name
     * for printable keys and a fixed table for common special keys. Returns
     * "NONE" for an unbound key (-1 or 0). Pure — no Minecraft state.
     */
    public static String keyName(int keyCode) {
        // Both -1 and 0 read as unbound, though registerAll uses only -1 for that.
        if (keyCode == -1 || keyCode == 0) {
            return "NONE";
        }
        // GLFW's own name is preferred and upper-cased; for keys GLFW gives no name, the fixed
        // tables below apply.
        String glfw = tryGlfw(keyCode);
        if (glfw != null && !glfw.isEmpty()) {
            return glfw.toUpperCase(java.util.Locale.ROOT);
        }
        // A..Z
        if (keyCode >= 65 && keyCode <= 90) {
            // Letter and digit codes equal their ASCII characters, so the code is cast straight to
            // char, e.g. 75 gives K.
            return String.valueOf((char) keyCode);
        }
        // 0..9
        if (keyCode >= 48 && keyCode <= 57) {
            return String.valueOf((char) keyCode);
        }
        // Keypad 0..9
        if (keyCode >= 320 && keyCode <= 329) {
            // Keypad digits are offset from 320, e.g. 323 gives KP_3.
            return "KP_" + (keyCode - 320);
        }
        return switch (keyCode) {
            case 32 -> "SPACE";
            case 257 -> "ENTER";
            case 258 -> "TAB";
            case 259 -> "BACKSPACE";
            case 260 -> "INSERT";
            case 261 -> "DELETE";
            case 262 -> "RIGHT";
            case 263 -> "LEFT";
            case 264 -> "DOWN";
            case 265 -> "UP";
            case 266 -> "PGUP";
            case 267 -> "PGDN";
            case 268 -> "HOME";
            case 269 -> "END";
            case 280 -> "CAPS";
            case 281 -> "SCROLL";
            case 282 -> "NUM";
            case 283 -> "PRTSC";
            case 284 -> "PAUSE";
            case 256 -> "ESC";
            case 290 -> "F1";
            case 291 -> "F2";
            case 292 -> "F3";
            case 293 -> "F4";
            case 294 -> "F5";
            case 295 -> "F6";
            case 296 -> "F7";
            case 297 -> "F8";
            case 298 -> "F9";
            case 299 -> "F10";
            case 300 -> "F11";
            case 301 -> "F12";
            case 330 -> "KP.";
            case 331 -> "KP/";
            case 332 -> "KP*";
            case 333 -> "KP-";
            case 334 -> "KP+";
            case 340 -> "LSHIFT";
            case 341 -> "LCTRL";
            case 342 -> "LALT";
            case 343 -> "LSUPER";
            case 344 -> "RSHIFT";
            case 345 -> "RCTRL";
            case 346 -> "RALT";
            case 347 -> "RSUPER";
            case 348 -> "MENU";
            case 96 -> "`";
            case 39 -> "'";
            case 44 -> ",";
            case 45 -> "-";
            case 46 -> ".";
            case 47 -> "/";
            case 59 -> ";";
            case 61 -> "=";
            case 91 -> "[";
            case 92 -> "\\";
            case 93 -> "]";
            // Any code not listed falls back to KEY plus the number, e.g. 500 gives KEY500.
            default -> "KEY" + keyCode;
        };
    }

    /**
     * Ask GLFW itself for its layout-correct key name. Reflective so the
     * keybind module carries no compile-time LWJGL dependency.
     */
    private static String tryGlfw(int keyCode) {
        try {
            // Looked up on every call; a missing class, a missing method or any exception inside
            // returns null, so keyName falls back to its tables.
            Class<?> glfw = Class.forName("org.lwjgl.glfw.GLFW");
            java.lang.reflect.Method m = glfw.getMethod("glfwGetKeyName", int.class, int.class);
            // A static call with scancode 0, so the name comes from the key code alone.
            Object r = m.invoke(null, keyCode, 0);
            return (String) r;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Best-effort application of a new key to the live {@link KeyMapping}.
     * The whole call is defensive — a bad apply must never take down the client.
     */
    private void applyKey(KeyMapping mapping, int keyCode) {
        try {
            // The same Key object is applied to this mapping and to any options entry that shares
            // its name.
            InputConstants.Key key = HeroKeybindCompat.key(keyCode);
            mapping.setKey(key);
            // Also update any entry in the Minecraft options list that shares
            // this mapping's name.
            Minecraft mc = Minecraft.getInstance();
            Options options = mc != null ? mc.options : null;
            if (options != null && options.keyMappings != null) {
                for (KeyMapping km : options.keyMappings) {
                    if (km != null && km.getName().equals(mapping.getName())) {
                        km.setKey(key);
                    }
                }
            }
            // Rebuilds KeyMapping's shared key-to-mapping lookup so the new key takes effect
            // straight away.
            KeyMapping.resetMapping();
        } catch (Exception e) {
            log.warn("Failed to apply key to mapping: {}", e.getMessage());
        }
    }

    /**
     * Check if a keybind was consumed this frame.
     */
    public boolean consumeClick(String name) {
        KeyMapping mapping = mappings.get(name);
        // Shares the click queue drained by the tick listener from reg, so a click taken here is
        // never dispatched to the router, and one the listener already drained is gone here.
        return mapping != null && mapping.consumeClick();
    }

    /**
     * Check if a specific key is currently held down.
     */
    public boolean isKeyDown(String name) {
        KeyMapping mapping = mappings.get(name);
        // An unknown name reports not down rather than throwing.
        return mapping != null && mapping.isDown();
    }

    /**
     * Get all active key mappings (for debugging/overlay display).
     */
    public Map<String, KeyMapping> getMappings() {
        // Returns an unmodifiable snapshot; mappings registered later are not in it.
        return Map.copyOf(mappings);
    }
}
