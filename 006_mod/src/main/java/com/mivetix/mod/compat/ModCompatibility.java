/*
 * Keeps a process-wide registry of feature states and a list of reported issues, both static and
 * held in concurrent collections. Features never reported count as ENABLED; reportFeatureState
 * overwrites a state and, for ERROR or DISABLED, also appends an issue. detectDuplicateMods adds
 * one WARN issue per id that appears more than once, and the issue getters read that same list.
 */
package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 模组兼容性中央管理器
 * 负责重复模组检测、功能状态追踪、错误报告
 */
public class ModCompatibility {

    private static final Logger log = LoggerFactory.getLogger(ModCompatibility.class);

    // 功能状态注册表
    private static final Map<String, FeatureState> featureStates = new ConcurrentHashMap<>();

    // 错误报告
    private static final CopyOnWriteArrayList<CompatIssue> issues = new CopyOnWriteArrayList<>();

    private static boolean initialized = false;

    /**
     * Only ENABLED passes isFeatureEnabled; DEGRADED, DISABLED and ERROR all make it return false.
     */
    public enum FeatureState {
        ENABLED,
        DEGRADED,   // 部分功能不可用
        DISABLED,   // 已禁用
        ERROR       // 运行时错误
    }

    public record CompatIssue(String feature, String details, String severity) {}

    /**
     * 初始化兼容性检查
     */
    public static void initialize() {
        // The flag only stops a second log line; no other member reads it.
        if (initialized) return;
        initialized = true;
        log.info("MiveTix Compatibility Layer initialized");
    }

    /**
     * 检测重复模组
     */
    public static void detectDuplicateMods(List<String> loadedModIds) {
        HashMap<String, Integer> counts = new HashMap<>();
        for (String id : loadedModIds) {
            // Example: ["a", "b", "a"] gives a→2 and b→1, so only "a" produces an issue, saying it
            // was loaded 2 times. Calling again with the same list adds the same issue again.
            counts.merge(id, 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > 1) {
                String msg = "Duplicate mod detected: " + entry.getKey()
                    + " loaded " + entry.getValue() + " times";
                issues.add(new CompatIssue(entry.getKey(), msg, "WARN"));
                log.warn("[Compat] {}", msg);
            }
        }
    }

    /**
     * 注册功能状态
     */
    public static void reportFeatureState(String feature, FeatureState state, String details) {
        featureStates.put(feature, state);
        // ENABLED and DEGRADED are stored without adding an issue or a log line.
        if (state == FeatureState.ERROR || state == FeatureState.DISABLED) {
            issues.add(new CompatIssue(feature, details, state == FeatureState.ERROR ? "ERROR" : "WARN"));
            log.warn("[Compat] {}: {} ({})", feature, state, details);
        }
    }

    /**
     * 检查功能是否可用
     */
    public static boolean isFeatureEnabled(String feature) {
        return featureStates.getOrDefault(feature, FeatureState.ENABLED) == FeatureState.ENABLED;
    }

    /**
     * 获取功能状态
     */
    public static FeatureState getFeatureState(String feature) {
        return featureStates.getOrDefault(feature, FeatureState.ENABLED);
    }

    /**
     * 获取所有问题
     */
    public static CopyOnWriteArrayList<CompatIssue> getIssues() {
        // Returns the live list rather than a copy, so callers see later additions and can change
        // its contents.
        return issues;
    }

    public static boolean hasIssues() {
        return !issues.isEmpty();
    }

    public static int issueCount() {
        return issues.size();
    }
}
