/*
 * Looks up version-dependent members by name through reflection, caches what it finds in static
 * fields on first use, and falls back to a default when nothing matches. Resource keys become
 * strings, version names come from class_155, and the selected slot and armour values are read by
 * member name. Reflective calls on cached methods go through invokeQuietly, which turns any
 * failure into null so callers move on to the next candidate. Probe results are kept for the life
 * of the class.
 */
package com.mivetix.mod.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_1304;
import net.minecraft.class_155;
import net.minecraft.class_1799;

/**
 * 跨 Minecraft 版本的反射兼容层。
 *
 * 会在版本间变动的 MC 引用放到这里，改成"按候选方法名反射 + 缓存"，切到
 * 新版本时只需维护候选名列表即可。
 */
public final class McCompat {

    private McCompat() {}

    // ─── ResourceKey 名字 / 路径 ─────────────────────────────────────

    private static Method cachedKeyIdentifier;
    private static Method cachedKeyLocation;
    private static Method cachedIdGetPath;
    private static Method cachedIdPath;
    /**
     * Guards probeResourceKey; once true, the two key methods are never looked up again.
     */
    private static boolean resourceKeyProbed;

    /** 把 ResourceKey 反射成字符串 id。优先尝试 identifier()，其次 method_29177()。 */
    public static String resourceKeyString(Object key) {
        if (key == null) return "unknown";
        probeResourceKey();
        Object id = invokeQuietly(key, cachedKeyIdentifier);
        if (id == null) id = invokeQuietly(key, cachedKeyLocation);
        // Example: if neither method exists, or both calls fail, the result is the key's own
        // toString.
        return id != null ? String.valueOf(id) : String.valueOf(key);
    }

    /** 拿 ResourceKey 的 path 部分。 */
    public static String resourceKeyPath(Object key) {
        if (key == null) return "unknown";
        probeResourceKey();
        Object id = invokeQuietly(key, cachedKeyIdentifier);
        if (id == null) id = invokeQuietly(key, cachedKeyLocation);
        if (id == null) return String.valueOf(key);
        // The path methods are looked up on the runtime class of the first id seen; if neither
        // exists, this lookup is repeated on every call.
        if (cachedIdGetPath == null && cachedIdPath == null) {
            try { cachedIdGetPath = id.getClass().getMethod("method_12832"); } catch (NoSuchMethodException ignored) {}
            try { cachedIdPath = id.getClass().getMethod("path"); } catch (NoSuchMethodException ignored) {}
        }
        // A cached method invoked on an id of another class throws inside invokeQuietly and yields
        // null, which leads to String.valueOf(id).
        Object path = invokeQuietly(id, cachedIdGetPath);
        if (path == null) path = invokeQuietly(id, cachedIdPath);
        return path != null ? String.valueOf(path) : String.valueOf(id);
    }

    private static void probeResourceKey() {
        if (resourceKeyProbed) return;
        // The flag is set before probing, so a failed probe is not retried on later calls.
        resourceKeyProbed = true;
        try {
            Class<?> keyClass = Class.forName("net.minecraft.class_5321");
            try { cachedKeyIdentifier = keyClass.getMethod("identifier"); } catch (NoSuchMethodException ignored) {}
            try { cachedKeyLocation = keyClass.getMethod("method_29177"); } catch (NoSuchMethodException ignored) {}
        } catch (Throwable ignored) {
            // 类不存在则两个方法都保持 null——后续调用会 fallback 到 String.valueOf
        }
    }

    // ─── Minecraft 版本字符串 ─────────────────────────────────────────

    private static Method cachedVersionName;
    private static Method cachedVersionGetName;
    private static Method cachedVersionId;
    private static boolean versionProbed;

    /**
     * 获取 MC 版本名。优先顺序 name() → getName() → id()，
     * 失败时返回 "unknown"。
     */
    public static String mcVersionName() {
        // The first call decides which of the three accessor methods exist; later calls reuse that
        // choice.
        if (!versionProbed) {
            versionProbed = true;
            try {
                Object v = class_155.class.getMethod("getCurrentVersion").invoke(null);
                if (v != null) {
                    Class<?> vc = v.getClass();
                    for (String m : new String[]{"name", "getName", "id"}) {
                        try {
                            Method meth = vc.getMethod(m);
                            if (m.equals("name")) cachedVersionName = meth;
                            else if (m.equals("getName")) cachedVersionGetName = meth;
                            else cachedVersionId = meth;
                        } catch (NoSuchMethodException ignored) {}
                    }
                }
            } catch (Throwable ignored) {}
        }
        try {
            // getCurrentVersion is looked up and invoked again on every call; only the accessor
            // methods are cached.
            Object v = class_155.class.getMethod("getCurrentVersion").invoke(null);
            Object out = invokeQuietly(v, cachedVersionName);
            if (out == null) out = invokeQuietly(v, cachedVersionGetName);
            if (out == null) out = invokeQuietly(v, cachedVersionId);
            if (out == null) return "unknown";
            return String.valueOf(out);
        } catch (Throwable t) {
            return "unknown";
        }
    }

    // ─── Inventory 选中槽位 ─────────────────────────────────────────

    /**
     * 获取 Inventory 的"当前选中槽位"。优先走 getSelectedSlot()，否则尝试反射字段 selected。
     */
    public static int selectedSlot(Object inventory) {
        if (inventory == null) return 0;
        try {
            // getMethod and getField find only public members. A result that is not a Number falls
            // through to the field, and if both fail the result is 0, the same as for a null
            // inventory.
            Object v = inventory.getClass().getMethod("getSelectedSlot").invoke(inventory);
            if (v instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {}
        try {
            Field f = inventory.getClass().getField("selected");
            return f.getInt(inventory);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Four fixed slots, read by InventoryAdapter.getTotalArmorValue.
     */
    private static final class_1304[] ARMOR_SLOTS = new class_1304[] {
        class_1304.field_6169,
        class_1304.field_6174,
        class_1304.field_6172,
        class_1304.field_6166
    };

    public static class_1304[] armorSlots() {
        // Returns the shared array itself, so a caller that writes into it changes the slots for
        // every later caller.
        return ARMOR_SLOTS;
    }

    /**
     * 返回 ItemStack 的 armor defense 值，不是 ArmorItem 返回 0
     */
    public static int armorDefense(class_1799 stack) {
        if (stack == null || stack.method_7960()) return 0;
        try {
            Object item = stack.method_7909();
            // The class is resolved by name on every call; if it cannot be loaded, the catch
            // returns 0, as it does for items of other classes.
            Class<?> armorItem = Class.forName("net.minecraft.world.item.ArmorItem");
            if (!armorItem.isInstance(item)) return 0;
            Object d = armorItem.getMethod("getDefense").invoke(item);
            // A result from getDefense that is not a Number also counts as 0.
            if (d instanceof Number n) return n.intValue();
            return 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    // ─── 通用：按类名的实例检测 ──────────────────────────────────────

    /**
     * 按候选类名逐个检查 obj 是否为其实例；类不存在的候选名被跳过。
     */
    public static boolean isInstanceOf(Object obj, String... classNames) {
        if (obj == null) return false;
        // The loop stops at the first match; with an empty name list, or no match, the result is
        // false.
        for (String cn : classNames) {
            try {
                Class<?> c = Class.forName(cn);
                if (c.isInstance(obj)) return true;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    // ─── 内部：quiet invoke ─────────────────────────────────────────

    private static Object invokeQuietly(Object target, Method method) {
        // A null result means the method is missing, threw, or returned null; callers treat all
        // three the same way and try the next candidate.
        if (target == null || method == null) return null;
        try {
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
