package com.mivetix.api.module;

/**
 * Container holding the module instance and its state.
 */
public interface ModuleContainer {

    String id();

    HeroModule module();

    /**
     * State may be ERRORED, so a module that is not enabled is not necessarily DISABLED.
     */
    ModuleState state();

    boolean isEnabled();

    void enable();

    void disable();

    void toggle();
}
