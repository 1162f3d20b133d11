/*
 * Reads world state through class_310.method_1551() and its field_1687 value, fetched fresh on
 * every call, so nothing is cached between calls. Whenever field_1687 is null, each getter returns
 * a fixed fallback instead of throwing: "unknown" for names, 0 for times and light, false for
 * weather, null for blocks and 63 for sea level. isDay builds on getDayTime.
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
 * 世界信息适配层
 * 封装世界/维度/时间相关 API
 */
public class WorldAdapter {

    public String getWorldName() {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return "unknown";
        return McCompat.resourceKeyString(mc.field_1687.method_27983());
    }

    public long getGameTime() {
        var mc = class_310.method_1551();
        return mc.field_1687 != null ? mc.field_1687.method_75260() : 0;
    }

    public long getDayTime() {
        var mc = class_310.method_1551();
        return mc.field_1687 != null ? McCompat.dayTime(mc.field_1687) : 0;
    }

    public boolean isRaining() {
        var mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1687.method_8419();
    }

    public boolean isThundering() {
        var mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1687.method_8546();
    }

    public String getBiome(class_2338 pos) {
        var mc = class_310.method_1551();
        // A null pos also yields "unknown", and so does a holder whose method_40230 Optional is
        // empty.
        if (mc.field_1687 == null || pos == null) return "unknown";
        class_6880<class_1959> biome = mc.field_1687.method_23753(pos);
        Optional<class_5321<class_1959>> key = biome.method_40230();
        return key.map(k -> McCompat.resourceKeyString(k)).orElse("unknown");
    }

    public class_2680 getBlock(class_2338 pos) {
        var mc = class_310.method_1551();
        // pos is not null-checked here, unlike in getBiome, and callers must handle the null
        // return.
        if (mc.field_1687 == null) return null;
        return mc.field_1687.method_8320(pos);
    }

    public int getLightLevel(class_2338 pos) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return 0;
        return mc.field_1687.method_22339(pos);
    }

    public int getSeaLevel() {
        var mc = class_310.method_1551();
        return mc.field_1687 != null ? mc.field_1687.method_8615() : 63;
    }

    /** 判断是否白天 */
    public boolean isDay() {
        // Only the position within a 24000-tick cycle matters: 37000 leaves 13000, which is not
        // below 13000, so the result is false. With field_1687 null, getDayTime returns 0 and this
        // reports day.
        long time = getDayTime();
        return (time % 24000) < 13000;
    }
}
