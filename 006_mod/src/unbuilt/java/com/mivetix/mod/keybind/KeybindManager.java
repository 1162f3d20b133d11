package com.mivetix.mod.keybind;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.FeatureRouter;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

import org.lwjgl.glfw.GLFW;

/**
 * Registers all MiveTix keybinds via Fabric KeyBinding API.
 * Each bind dispatches through the FeatureRouter.
 *
 * <p>Keybinds are persisted under FeatureRegistry values as
 * {@code keybind.<action>} = key code; a persisted key takes precedence over
 * the default at registration.
 */
public class KeybindManager {

    private static final Logger log = LoggerFactory.getLogger(KeybindManager.class);

    private final FeatureRouter router;
    /**
     * This holds only actions whose mapping was created. bindings holds every registered action
     * even if creation failed.
     */
    private final Map<String, class_304> mappings = new ConcurrentHashMap<>();
    private final Map<String, Integer> bindings = new ConcurrentHashMap<>();
    /** Default key code per action. */
    private final Map<String, Integer> defaultKeys = new ConcurrentHashMap<>();
    /** Human-readable description per action. */
    private final Map<String, String> descriptions = new ConcurrentHashMap<>();
    /** Stable, deterministic action order (registration order). */
    private final List<String> actionOrder = Collections.synchronizedList(new ArrayList<>());

    /** FeatureRegistry namespace prefix for persisted keybinds. */
    private static final String VALUE_PREFIX = "keybind.";

    public KeybindManager(MiveTixBootstrap bootstrap) {
        // Each manager builds its own router.
        this.router = new FeatureRouter(bootstrap);
    }

    public FeatureRouter getRouter() {
        return router;
    }

    public void registerAll() {
        // The call order here becomes the order returned by getActions().
        reg("dashboard", GLFW.GLFW_KEY_R, "Hero Dashboard");
        reg("overlay_toggle", GLFW.GLFW_KEY_O, "Toggle Overlay");
        reg("social_menu", GLFW.GLFW_KEY_Y, "Social Menu");
        reg("marketplace", GLFW.GLFW_KEY_K, "Marketplace");
        reg("screenshot", GLFW.GLFW_KEY_F2, "Screenshot");
        reg("replay", GLFW.GLFW_KEY_J, "Replay");
        reg("builder", GLFW.GLFW_KEY_B, "Build Planner");
        reg("creator", GLFW.GLFW_KEY_G, "Creator Toolkit");
        reg("notifications", GLFW.GLFW_KEY_N, "Notifications");
        reg("mod_menu", GLFW.GLFW_KEY_M, "Mod Menu");
        reg("settings", GLFW.GLFW_KEY_RIGHT_SHIFT, "Hero Settings");
        // -1 means no default key. keyName() shows it as "NONE" and findConflictsIn() never
        // reports it.
        reg("accessibility", -1, "Accessibility Settings");
        reg("macro", -1, "Macros");
        reg("backup", -1, "Backup");
        reg("voice", GLFW.GLFW_KEY_V, "Voice Chat");
        reg("commands", GLFW.GLFW_KEY_SLASH, "Commands");
        reg("friends", GLFW.GLFW_KEY_F, "Friends");
        reg("guilds", -1, "Guilds");
        reg("profile", GLFW.GLFW_KEY_U, "Profile");
        reg("inventory", GLFW.GLFW_KEY_I, "Inventory Tools");
        reg("performance", GLFW.GLFW_KEY_T, "Performance");
        reg("hud_editor", GLFW.GLFW_KEY_H, "HUD Editor");
        reg("keybinds", -1, "Keybind Editor");

        // This counts created mappings only, which can be fewer than the registered actions.
        log.info("Registered {} keybinds", mappings.size());
    }

    /** Register a keybind with its default key, description and persisted value. */
    private void reg(String name, int defaultKey, String description) {
        // Defaults and descriptions are stored before anything can fail, so a reset works even for
        // actions without a live mapping.
        defaultKeys.put(name, defaultKey);
        descriptions.put(name, description);
        // Restore a previously persisted key; fall back to the default.
        int key = defaultKey;
        try {
            // A persisted value is trimmed and parsed. A non-numeric value throws and the default
            // is kept.
            String persisted = FeatureRegistry.getValue(VALUE_PREFIX + name, null);
            if (persisted != null) {
                key = Integer.parseInt(persisted.trim());
            }
        } catch (Exception ignored) {
            // Use the default binding.
        }
        bindings.put(name, key);
        synchronized (actionOrder) {
            // The check keeps the order list free of duplicates.
            if (!actionOrder.contains(name)) {
                actionOrder.add(name);
            }
        }
        try {
            // The mapping name is "key.mivetix." followed by the action name.
            class_304 mapping = createMappingAnyWay("key.mivetix." + name, "category.mivetix", key);
            if (mapping != null) {
                KeyBindingHelper.registerKeyBinding(mapping);
                mappings.put(name, mapping);

                // This is captured once. The router receives the key code from registration time,
                // even after a later rebind.
                int boundKey = key;
                // One tick listener is added per mapping that was created. Failed actions get
                // none.
                ClientTickEvents.END_CLIENT_TICK.register(client -> {
                    // The loop runs until method_1436 returns false, so the router can be called
                    // several times in one tick.
                    while (mapping.method_1436()) {
                        router.onKeyPressed(name, boundKey);
                    }
                });

                if (key != defaultKey) {
                    log.info("Keybind {} restored to persisted key {}", name, key);
                }
            } else {
                log.warn("Could not create keybind {}", name);
            }
        } catch (Exception e) {
            log.warn("Failed to register keybind {}: {}", name, e.getMessage());
        }
    }

    // --- Persistence / rebinding API ---

    /** Snapshot of action → currently bound key code. */
    public Map<String, Integer> getBindings() {
        // This returns an immutable snapshot. Later rebinds do not show up in it.
        return Map.copyOf(bindings);
    }

    /** Deterministic list of known action names (registration order). */
    public List<String> getActions() {
        synchronized (actionOrder) {
            return List.copyOf(actionOrder);
        }
    }

    /** Human-readable description for an action. */
    public String getDescription(String action) {
        return descriptions.getOrDefault(action, action);
    }

    /** Default key code for an action, or -1 if unknown. */
    public int getDefaultKey(String action) {
        return defaultKeys.getOrDefault(action, -1);
    }

    /**
     * Rebind an action to a key code, persist it, and update the live
     * {@link class_304} mapping when possible.
     */
    public void rebind(String action, int keyCode) {
        // Only actions already in bindings can be rebound. This method never adds a new action.
        if (action == null || !bindings.containsKey(action)) {
            log.warn("Cannot rebind unknown action {}", action);
            return;
        }
        // The in-memory binding is updated first, so it stays in effect for the session even if
        // saving fails.
        bindings.put(action, keyCode);

        // Update the live mapping so the change takes effect at runtime.
        class_304 mapping = mappings.get(action);
        if (mapping != null) {
            applyKey(mapping, keyCode);
        }

        // Persist through FeatureRegistry.
        try {
            // Each call saves straight away. resetAll() therefore saves once per action.
            FeatureRegistry.setValue(VALUE_PREFIX + action, String.valueOf(keyCode));
            FeatureRegistry.save();
        } catch (Throwable t) {
            log.warn("Failed to persist keybind {}: {}", action, t.toString());
        }
        log.info("Rebound {} to key {}", action, keyCode);
    }

    /** Reset a single action back to its default key. */
    public void resetBinding(String action) {
        if (action == null) return;
        // An action whose default is -1 is rebound to -1, which leaves it unbound. An unknown
        // action is rejected by rebind().
        rebind(action, getDefaultKey(action));
    }

    /** Reset all actions back to their default keys and persist. */
    public void resetAll() {
        // This iterates a snapshot, so rebinding during the loop cannot disturb it.
        for (String action : getActions()) {
            resetBinding(action);
        }
        log.info("All keybinds reset to defaults");
    }

    /**
     * Find all action names currently bound to a given key code. Two or more
     * results indicate a collision.
     */
    public List<String> findConflicts(int keyCode) {
        return findConflictsIn(bindings, keyCode);
    }

    // --- Pure, testable logic (no GLFW / Minecraft types) ---

    /** Actions in the given map bound to keyCode, sorted (unbound key -1 yields none). */
    public static List<String> findConflictsIn(Map<String, Integer> bindings, int keyCode) {
        // A null map or -1 gives an empty list, so several unbound actions are never flagged as
        // colliding.
        if (bindings == null || keyCode == -1) {
            return List.of();
        }
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Integer> e : bindings.entrySet()) {
            Integer v = e.getValue();
            if (v != null && v.intValue() == keyCode) {
                result.add(e.getKey());
            }
        }
        // The result is sorted so it does not depend on map iteration order.
        Collections.sort(result);
        return result;
    }

    /** Human-readable name for a GLFW key code (stable output). */
    public static String keyName(int keyCode) {
        // Both 0 and -1 are shown as unbound.
        if (keyCode == -1 || keyCode == 0) {
            return "NONE";
        }
        // Try GLFW for a canonical name first.
        try {
            // Scancode 0 asks GLFW to name the key code. It returns null for keys without a
            // printable name. The ROOT locale keeps the uppercasing independent of the default
            // locale.
            String name = GLFW.glfwGetKeyName(keyCode, 0);
            if (name != null && !name.isEmpty()) {
                return name.toUpperCase(Locale.ROOT);
            }
        } catch (Throwable ignored) {
            // GLFW not loaded (e.g. unit-test environment) → fall through.
        }
        // A–Z.
        if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z) {
            // GLFW codes for letters and digits equal their ASCII characters, so the cast gives
            // the character itself.
            return String.valueOf((char) keyCode);
        }
        // 0–9.
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) {
            return String.valueOf((char) keyCode);
        }
        // Numpad.
        if (keyCode >= 320 && keyCode <= 329) {
            // For example, 323 gives "KP_3".
            return "KP_" + (keyCode - 320);
        }
        return switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> "SPACE";
            case GLFW.GLFW_KEY_APOSTROPHE -> "'";
            case GLFW.GLFW_KEY_COMMA -> ",";
            case GLFW.GLFW_KEY_MINUS -> "-";
            case GLFW.GLFW_KEY_PERIOD -> ".";
            case GLFW.GLFW_KEY_SLASH -> "/";
            case GLFW.GLFW_KEY_SEMICOLON -> ";";
            case GLFW.GLFW_KEY_EQUAL -> "=";
            case GLFW.GLFW_KEY_LEFT_BRACKET -> "[";
            case GLFW.GLFW_KEY_BACKSLASH -> "\\";
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> "]";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
            case GLFW.GLFW_KEY_ESCAPE -> "ESC";
            case GLFW.GLFW_KEY_ENTER -> "ENTER";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_BACKSPACE -> "BACKSPACE";
            case GLFW.GLFW_KEY_INSERT -> "INSERT";
            case GLFW.GLFW_KEY_DELETE -> "DELETE";
            case GLFW.GLFW_KEY_RIGHT -> "RIGHT";
            case GLFW.GLFW_KEY_LEFT -> "LEFT";
            case GLFW.GLFW_KEY_DOWN -> "DOWN";
            case GLFW.GLFW_KEY_UP -> "UP";
            case GLFW.GLFW_KEY_PAGE_UP -> "PGUP";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "PGDN";
            case GLFW.GLFW_KEY_HOME -> "HOME";
            case GLFW.GLFW_KEY_END -> "END";
            case GLFW.GLFW_KEY_CAPS_LOCK -> "CAPS";
            case GLFW.GLFW_KEY_SCROLL_LOCK -> "SCROLL";
            case GLFW.GLFW_KEY_NUM_LOCK -> "NUM";
            case GLFW.GLFW_KEY_PRINT_SCREEN -> "PRTSC";
            case GLFW.GLFW_KEY_PAUSE -> "PAUSE";
            case GLFW.GLFW_KEY_F1 -> "F1";
            case GLFW.GLFW_KEY_F2 -> "F2";
            case GLFW.GLFW_KEY_F3 -> "F3";
            case GLFW.GLFW_KEY_F4 -> "F4";
            case GLFW.GLFW_KEY_F5 -> "F5";
            case GLFW.GLFW_KEY_F6 -> "F6";
            case GLFW.GLFW_KEY_F7 -> "F7";
            case GLFW.GLFW_KEY_F8 -> "F8";
            case GLFW.GLFW_KEY_F9 -> "F9";
            case GLFW.GLFW_KEY_F10 -> "F10";
            case GLFW.GLFW_KEY_F11 -> "F11";
            case GLFW.GLFW_KEY_F12 -> "F12";
            case GLFW.GLFW_KEY_KP_DECIMAL -> "KP.";
            case GLFW.GLFW_KEY_KP_DIVIDE -> "KP/";
            case GLFW.GLFW_KEY_KP_MULTIPLY -> "KP*";
            case GLFW.GLFW_KEY_KP_SUBTRACT -> "KP-";
            case GLFW.GLFW_KEY_KP_ADD -> "KP+";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LSHIFT";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCTRL";
            case GLFW.GLFW_KEY_LEFT_ALT -> "LALT";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "LSUPER";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RSHIFT";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RCTRL";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "RALT";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "RSUPER";
            case GLFW.GLFW_KEY_MENU -> "MENU";
            // For example, an unlisted code 999 gives "KEY999".
            default -> "KEY" + keyCode;
        };
    }

    // --- class_304 reflection helpers ---

    private static class_304 createMappingAnyWay(String name, String category, int keyCode) {
        try {
            Object inputKey = createInputKey(keyCode);
            if (inputKey == null) {
                log.warn("InputKey is null for {}", name);
                return null;
            }
            // The first constructor matching one of four parameter shapes wins, in
            // getConstructors() order. The InputConstants type is matched by class name because it
            // is only loaded by name.
            for (Constructor<?> ctor : class_304.class.getConstructors()) {
                Class<?>[] pt = ctor.getParameterTypes();
                if (pt.length == 3 && pt[0] == String.class && pt[1] == String.class
                        && pt[2].getName().contains("InputConstants")) {
                    return (class_304) ctor.newInstance(name, category, inputKey);
                }
                if (pt.length == 3 && pt[0] == String.class && pt[2] == String.class
                        && pt[1].getName().contains("InputConstants")) {
                    return (class_304) ctor.newInstance(name, inputKey, category);
                }
                if (pt.length == 3 && pt[0] == String.class && pt[1] == String.class
                        && (pt[2] == int.class || pt[2] == Integer.class)) {
                    return (class_304) ctor.newInstance(name, category, keyCode);
                }
                if (pt.length == 3 && pt[0] == String.class && pt[1] == int.class
                        && pt[2] == String.class) {
                    return (class_304) ctor.newInstance(name, keyCode, category);
                }
            }
            log.warn("No matching KeyMapping constructor found for {}", name);
        } catch (Exception e) {
            log.warn("KeyMapping creation failed: {}", e.getMessage());
        }
        return null;
    }

    private static Object createInputKey(int keyCode) {
        try {
            // The first attempt is InputConstants$Type.KEYSYM.getOrCreate(int). Any failure falls
            // through to InputConstants.getKey(keyCode, 0), and null is returned if both fail.
            Class<?> typeClass = Class.forName("net.minecraft.class_3675$class_307");
            Field keysymField = typeClass.getField("field_1668");
            Object keysym = keysymField.get(null);
            Method getOrCreateMethod = typeClass.getMethod("method_1447", int.class);
            return getOrCreateMethod.invoke(keysym, keyCode);
        } catch (Exception e) {
            try {
                Class<?> ic = Class.forName("net.minecraft.class_3675");
                return ic.getMethod("method_15985", int.class, int.class).invoke(null, keyCode, 0);
            } catch (Exception e2) {
                log.warn("Could not create InputConstants.Key for keyCode {}", keyCode);
                return null;
            }
        }
    }

    /**
     * Apply a key code to a KeyMapping via {@code KeyMapping.setKey(InputConstants.Key)}.
     * This is how user rebinds take effect on the live mapping.
     */
    private void applyKey(class_304 mapping, int keyCode) {
        try {
            Object inputKey = createInputKey(keyCode);
            if (inputKey == null) return;
            // KeyMapping.setKey(InputConstants.Key) — common Mojang mappings.
            for (Method m : class_304.class.getMethods()) {
                // The first public one-argument method named setKey is used. A mismatched argument
                // type throws and is logged below.
                if (m.getName().equals("setKey") && m.getParameterCount() == 1) {
                    m.invoke(mapping, inputKey);
                    return;
                }
            }
            // The binding is still saved, and reg() reads it back at the next registration.
            log.warn("KeyMapping.setKey not found; keybind applies after restart");
        } catch (Exception e) {
            log.warn("Failed to apply key to mapping: {}", e.getMessage());
        }
    }

    public boolean consumeClick(String name) {
        var m = mappings.get(name);
        // This gives false for an unknown action or one whose mapping was never created.
        return m != null && m.method_1436();
    }

    public boolean isKeyDown(String name) {
        var m = mappings.get(name);
        return m != null && m.method_1434();
    }

    public Map<String, class_304> getMappings() {
        // This returns an immutable copy. The map cannot be changed through it.
        return Map.copyOf(mappings);
    }
}
