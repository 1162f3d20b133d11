/*
 * Reads single values about field_1724 of the class_310 instance, each method fetching it afresh
 * through method_1551. When field_1724 is null, every getter returns a fixed fallback instead of
 * throwing: "unknown" for the name and dimension, an empty string for getUUID, zero for numbers
 * and false for the two flags.
 */
package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_310;

/**
 * 玩家适配器
 */
public class PlayerAdapter {
    
    public String getUsername() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_5820() : "unknown";
    }
    
    public String getUUID() {
        class_310 mc = class_310.method_1551();
        // The empty string marks the null case here, unlike the "unknown" that getUsername
        // returns.
        return mc.field_1724 != null ? mc.field_1724.method_5845() : "";
    }
    
    public double getHealth() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_6032() : 0.0;
    }
    
    public double getMaxHealth() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_6063() : 0.0;
    }
    
    public int getFoodLevel() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_7344().method_7586() : 0;
    }
    
    public double getX() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23317() : 0.0;
    }
    
    public double getY() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23318() : 0.0;
    }
    
    public double getZ() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23321() : 0.0;
    }
    
    public float getYaw() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_36454() : 0.0F;
    }
    
    public float getPitch() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_36455() : 0.0F;
    }
    
    public int getExperienceLevel() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.field_7520 : 0;
    }
    
    public String getDimension() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return "unknown";
        // Goes through McCompat.resourceKeyString, so the text depends on which key method it
        // finds and otherwise falls back to the key's own string form.
        return McCompat.resourceKeyString(mc.field_1724.method_37908().method_27983());
    }
    
    public boolean isCreative() {
        class_310 mc = class_310.method_1551();
        // The short-circuit && keeps method_68878 from being called on null.
        return mc.field_1724 != null && mc.field_1724.method_68878();
    }
    
    public boolean isSpectator() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && mc.field_1724.method_7325();
    }
}
