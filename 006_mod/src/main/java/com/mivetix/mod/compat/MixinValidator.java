/*
 * Runs optional feature code behind the registry in ModCompatibility: each call first asks
 * isFeatureEnabled, then runs the action and turns any Exception into an ERROR state plus a log
 * line, so a feature that throws once is skipped on every later call with the same name.
 * validateMixinTarget separately checks whether a class name can be found by this class's loader.
 */
package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.function.Supplier;

/**
 * Mixin 安全门卫
 * 检查 Mixin 目标并安全执行功能
 */
public class MixinValidator {

    private static final Logger log = LoggerFactory.getLogger(MixinValidator.class);

    /**
     * 安全地验证 Mixin 目标是否存在
     */
    public static boolean validateMixinTarget(String className) {
        try {
            // Passing false locates the class without running its static initializers; only
            // ClassNotFoundException is caught here.
            Class.forName(className, false, MixinValidator.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            log.warn("Mixin target not found: {} - feature will be disabled", className);
            return false;
        }
    }

    /**
     * 安全执行 Mixin 功能（功能未启用则跳过）
     */
    public static void safeExecute(String feature, Runnable action) {
        if (!ModCompatibility.isFeatureEnabled(feature)) {
            log.debug("Skipping disabled feature: {}", feature);
            return;
        }
        try {
            action.run();
        } catch (Exception e) {
            // Recording ERROR makes isFeatureEnabled return false for this name from now on, so
            // the next safeExecute or safeCompute call returns early; Throwables that are not
            // Exception subclasses are not caught.
            ModCompatibility.reportFeatureState(feature,
                ModCompatibility.FeatureState.ERROR,
                e.getMessage());
            log.error("[Compat] Feature '{}' failed: {}", feature, e.getMessage());
        }
    }

    /**
     * 安全执行带返回值的功能
     */
    public static <T> T safeCompute(String feature, Supplier<T> action, T defaultValue) {
        if (!ModCompatibility.isFeatureEnabled(feature)) {
            log.debug("Skipping disabled feature: {}", feature);
            return defaultValue;
        }
        try {
            return action.get();
        } catch (Exception e) {
            ModCompatibility.reportFeatureState(feature,
                ModCompatibility.FeatureState.ERROR,
                e.getMessage());
            log.error("[Compat] Feature '{}' failed: {}", feature, e.getMessage());
            // The disabled case and the failure case both return defaultValue, so a caller cannot
            // tell them apart from the result alone.
            return defaultValue;
        }
    }
}
