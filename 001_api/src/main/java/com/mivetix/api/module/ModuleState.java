package com.mivetix.api.module;

/** Current state of a module. */
public enum ModuleState {
    LOADED,
    ENABLED,
    DISABLED,
    /**
     * Distinct from DISABLED, so code that switches on state must handle it separately.
     */
    ERRORED
}
