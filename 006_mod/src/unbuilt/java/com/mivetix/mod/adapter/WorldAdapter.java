/*
 * Reads values from field_1687 of the class_310 instance, re-fetched through method_1551 on each
 * call, and returns "unknown", 0, false, 63 or null when field_1687 is null. World and biome names
 * come from McCompat.resourceKeyString, and isDay is derived from getDayTime.
 */
package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import java.util.Optional;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

/**
 * 世界适配器
 */
public class WorldAdapter {
    
    public String getWorldName() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return "unknown";
        return McCompat.resourceKeyString(mc.field_1687.method_27983());
    }
    
    public long getGameTime() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null ? mc.field_1687.method_8510() : 0L;
    }
    
    public long getDayTime() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null ? mc.field_1687.method_8532() : 0L;
    }
    
    public boolean isRaining() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1687.method_8419();
    }
    
    public boolean isThundering() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1687.method_8546();
    }
    
    public String getBiome(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        // A null pos also gives "unknown", and so does an entry that has no key.
        if (mc.field_1687 == null || pos == null) return "unknown";
        class_6880<class_1959> entry = mc.field_1687.method_23753(pos);
        Optional<class_5321<class_1959>> key = entry.method_40230();
        return key
            .map(k -> McCompat.resourceKeyString(k))
            .orElse("unknown");
    }
    
    public class_2680 getBlock(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        // Returns null when field_1687 is null, so callers must check the result; pos is passed on
        // without a check.
        if (mc.field_1687 == null) return null;
        return mc.field_1687.method_8320(pos);
    }
    
    public int getLightLevel(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return 0;
        return mc.field_1687.method_22339(pos);
    }
    
    public int getSeaLevel() {
        class_310 mc = class_310.method_1551();
        // Falls back to the constant 63 when field_1687 is null.
        return mc.field_1687 != null ? mc.field_1687.method_8615() : 63;
    }
    
    public boolean isDay() {
        long time = getDayTime();
        // Counts the first 13000 of every 24000 units as day. Example: 37000 % 24000 = 13000,
        // which is not below 13000, so the result is false. With field_1687 null, getDayTime gives
        // 0 and this returns true; a negative time leaves a remainder that is not positive, so it
        // also returns true.
        return (time % 24000) < 13000;
    }
}
