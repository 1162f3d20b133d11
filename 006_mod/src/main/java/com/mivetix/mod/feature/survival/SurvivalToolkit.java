/*
 * Holds survival alert settings in static fields: three on/off flags, all on by default, and three
 * integer thresholds defaulting to armor 20, food 6 and health 6. Callers read them through the
 * getters. The code shown only stores these values and does not act on them.
 */
package com.mivetix.mod.feature.survival;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class SurvivalToolkit {
    private static final Logger log = LoggerFactory.getLogger(SurvivalToolkit.class);
    private static boolean armorAlertEnabled = true;
    private static boolean foodAlertEnabled = true;
    private static boolean lowHealthAlertEnabled = true;
    private static int armorThreshold = 20;
    private static int foodThreshold = 6;
    private static int healthThreshold = 6;

    public static boolean isArmorAlertEnabled() { return armorAlertEnabled; }
    public static boolean isFoodAlertEnabled() { return foodAlertEnabled; }
    public static boolean isLowHealthAlertEnabled() { return lowHealthAlertEnabled; }
    public static int getArmorThreshold() { return armorThreshold; }
    public static int getFoodThreshold() { return foodThreshold; }
    public static int getHealthThreshold() { return healthThreshold; }

    public static void setArmorAlert(boolean enabled) { armorAlertEnabled = enabled; }
    public static void setFoodAlert(boolean enabled) { foodAlertEnabled = enabled; }
    public static void setLowHealthAlert(boolean enabled) { lowHealthAlertEnabled = enabled; }
    /**
     * Each threshold setter clamps its value into 0..20, so 25 becomes 20 and -3 becomes 0.
     */
    public static void setArmorThreshold(int threshold) { armorThreshold = Math.max(0, Math.min(20, threshold)); }
    public static void setFoodThreshold(int threshold) { foodThreshold = Math.max(0, Math.min(20, threshold)); }
    public static void setHealthThreshold(int threshold) { healthThreshold = Math.max(0, Math.min(20, threshold)); }
}
