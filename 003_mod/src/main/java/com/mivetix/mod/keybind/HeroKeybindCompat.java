/*
 * Builds a KeyMapping by scanning KeyMapping's public constructors and matching their parameter
 * shapes. Each shape gets the pieces it needs: the category as a plain string or as an object from
 * categoryFor, and the key as a bare code, an InputConstants.Type plus code, or an
 * InputConstants.Key from createInputKey. The caller hands the result to register(). Game types
 * reached through reflection are looked up by name and failures become null, so a missing type or
 * method makes create() return null.
 */
package com.mivetix.mod.keybind;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;

/**
 * Creates and registers KeyMappings across the 1.21.x constructor changes: the category was a
 * String before 1.21.9 and is a {@code KeyMapping.Category} object since. The constructor is
 * picked reflectively so one jar works on both.
 */
public final class HeroKeybindCompat {

    private static final Logger log = LoggerFactory.getLogger(HeroKeybindCompat.class);

    /** Translation key of the controls-screen section (lang file). */
    private static final String CATEGORY = "category.mivetix";

    /** The Category object, created once: registering the same id twice fails. */
    private static Object categoryObject;

    private HeroKeybindCompat() {}

    /**
     * A new keyboard KeyMapping named {@code translationKey}, bound to a GLFW key code (-1 for
     * none), in the MiveTix category. Returns null when no known constructor shape fits.
     */
    public static KeyMapping create(String translationKey, int glfwKey) {
        try {
            // Looked up once per call and reused for every constructor checked below.
            Object keysym = keysymType();
            // getConstructors() makes no promise about order, so when several shapes fit, the one
            // used depends on the order it returns.
            for (Constructor<?> ctor : KeyMapping.class.getConstructors()) {
                Class<?>[] pt = ctor.getParameterTypes();
                // (name, keyCode, category): String category before 1.21.9, an object since.
                if (pt.length == 3 && pt[0] == String.class && pt[1] == int.class) {
                    // When categoryFor finds no factory, this constructor is skipped and the scan
                    // goes on.
                    Object category = pt[2] == String.class ? CATEGORY : categoryFor(pt[2]);
                    if (category != null) return (KeyMapping) ctor.newInstance(translationKey, glfwKey, category);
                }
                // (name, InputConstants.Type, keyCode, category).
                if (pt.length == 4 && pt[0] == String.class && keysym != null && pt[1].isInstance(keysym)
                        && pt[2] == int.class) {
                    Object category = pt[3] == String.class ? CATEGORY : categoryFor(pt[3]);
                    if (category != null) return (KeyMapping) ctor.newInstance(translationKey, keysym, glfwKey, category);
                }
            }
            // Older shapes with the key passed as an InputConstants.Key or after the category.
            Object inputKey = createInputKey(glfwKey);
            for (Constructor<?> ctor : KeyMapping.class.getConstructors()) {
                Class<?>[] pt = ctor.getParameterTypes();
                if (pt.length != 3 || pt[0] != String.class) continue;
                if (pt[1] == String.class && inputKey != null && pt[2].isInstance(inputKey)) {
                    return (KeyMapping) ctor.newInstance(translationKey, CATEGORY, inputKey);
                }
                if (pt[2] == String.class && inputKey != null && pt[1].isInstance(inputKey)) {
                    return (KeyMapping) ctor.newInstance(translationKey, inputKey, CATEGORY);
                }
                // Last resort: name, category, then the bare code as int or Integer.
                if (pt[1] == String.class && (pt[2] == int.class || pt[2] == Integer.class)) {
                    return (KeyMapping) ctor.newInstance(translationKey, CATEGORY, glfwKey);
                }
            }
            log.warn("No matching KeyMapping constructor found for {}", translationKey);
        } catch (Exception e) {
            log.warn("KeyMapping creation failed for {}: {}", translationKey, e.toString());
        }
        return null;
    }

    /** Hands the mapping to the loader so it shows in Controls and receives key events. */
    public static void register(KeyMapping mapping) {
        // create() can return null, so callers check its result before handing it here.
        if (mapping == null) throw new IllegalArgumentException("mapping is null");
        KeyBindingHelper.registerKeyBinding(mapping);
    }

    /** The keyboard key for a GLFW code, or null when the game's InputConstants can't make one. */
    public static InputConstants.Key key(int keyCode) {
        Object k = createInputKey(keyCode);
        // createInputKey returns Object; anything but an InputConstants.Key gives null.
        return k instanceof InputConstants.Key key ? key : null;
    }

    /** InputConstants.Type.KEYSYM, or null when the type is not there. */
    private static Object keysymType() {
        try {
            Class<?> typeClass = Class.forName("com.mojang.blaze3d.platform.InputConstants$Type");
            Field keysym = typeClass.getField("KEYSYM");
            return keysym.get(null);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object createInputKey(int keyCode) {
        try {
            // InputConstants.Type.KEYSYM.getOrCreate(int) first, InputConstants.getKey(int, int)
            // as the fallback; null if both fail.
            Object keysym = keysymType();
            if (keysym != null) {
                Method getOrCreate = keysym.getClass().getMethod("getOrCreate", int.class);
                return getOrCreate.invoke(keysym, keyCode);
            }
        } catch (Exception ignored) {
            // Fall through to getKey.
        }
        try {
            Class<?> ic = Class.forName("com.mojang.blaze3d.platform.InputConstants");
            // The second argument is passed as 0.
            return ic.getMethod("getKey", int.class, int.class).invoke(null, keyCode, 0);
        } catch (Exception e) {
            log.warn("Could not create InputConstants.Key for keyCode {}", keyCode);
            return null;
        }
    }

    /**
     * The 1.21.9+ category object: a static factory on the category type that takes an id
     * ({@code Category.register(Identifier)}), with the id made by
     * {@code fromNamespaceAndPath("mivetix", "main")}. Null when no such factory exists.
     */
    private static synchronized Object categoryFor(Class<?> categoryType) {
        // A cached object is reused only if it is an instance of the type asked for.
        if (categoryObject != null && categoryType.isInstance(categoryObject)) return categoryObject;
        for (Method m : categoryType.getMethods()) {
            // Candidates are public static methods with one parameter that return the category
            // type or a subtype of it.
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !categoryType.isAssignableFrom(m.getReturnType())) continue;
            try {
                // The parameter's own type must provide fromNamespaceAndPath(String, String); if
                // it does not, this candidate fails and the next is tried.
                Object id = m.getParameterTypes()[0]
                        .getMethod("fromNamespaceAndPath", String.class, String.class)
                        .invoke(null, "mivetix", "main");
                categoryObject = m.invoke(null, id);
                return categoryObject;
            } catch (Exception e) {
                log.debug("Category factory {} not usable: {}", m.getName(), e.toString());
            }
        }
        return null;
    }
}
