/*
 * Fixed module groups, each paired with the label shown for it in the UI.
 */
package com.mivetix.api.module;

/** Category for grouping modules in UI. */
public enum ModuleCategory {
    PERFORMANCE("Performance"),
    AI("AI"),
    BUILDER("Builder"),
    REDSTONE("Redstone"),
    RESOURCE_PACK("Resource Pack"),
    MULTIPLAYER("Multiplayer"),
    REPLAY("Replay"),
    CREATOR("Creator Tools"),
    MARKETPLACE("Marketplace"),
    ACCESSIBILITY("Accessibility"),
    UI("UI"),
    CORE("Core"),
    OTHER("Other");

    /**
     * Set once per constant; e.g. RESOURCE_PACK yields "Resource Pack", unlike name().
     */
    private final String displayName;

    ModuleCategory(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }
}
