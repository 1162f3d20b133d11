/*
 * Wraps one HeroModule and drives its state through enable and disable, both funnelled into run,
 * which sets the new state only after the hook returns. Every state read and change holds this
 * container's monitor, so onEnable and onDisable never run at the same time for one module.
 */
package com.mivetix.core.module;

import com.mivetix.api.module.HeroModule;
import com.mivetix.api.module.ModuleContainer;
import com.mivetix.api.module.ModuleState;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Holds one module and its state, starting LOADED. Enabling calls the module's onEnable and
 * disabling its onDisable; a hook that throws leaves the module ERRORED.
 */
final class ModuleContainerImpl implements ModuleContainer {

    private static final Logger log = LoggerFactory.getLogger(ModuleContainerImpl.class);

    private final HeroModule module;
    private ModuleState state = ModuleState.LOADED;

    ModuleContainerImpl(HeroModule module) {
        this.module = module;
    }

    @Override
    public String id() {
        return module.id();
    }

    @Override
    public HeroModule module() {
        return module;
    }

    @Override
    public synchronized ModuleState state() {
        return state;
    }

    @Override
    public synchronized boolean isEnabled() {
        return state == ModuleState.ENABLED;
    }

    @Override
    public synchronized void enable() {
        // Any state other than ENABLED qualifies, so calling enable on an ERRORED or DISABLED
        // module runs onEnable again as a retry.
        if (state != ModuleState.ENABLED) {
            run(module::onEnable, ModuleState.ENABLED);
        }
    }

    @Override
    public synchronized void disable() {
        // An ERRORED module is not ENABLED, so its onDisable is skipped here.
        if (state == ModuleState.ENABLED) {
            run(module::onDisable, ModuleState.DISABLED);
        }
    }

    @Override
    public synchronized void toggle() {
        if (isEnabled()) {
            disable();
        } else {
            enable();
        }
    }

    private void run(Runnable hook, ModuleState next) {
        try {
            hook.run();
            state = next;
            log.info("Module {} {}", module.id(), next);
        } catch (RuntimeException e) {
            state = ModuleState.ERRORED;
            log.error("Module {} failed to become {}", module.id(), next, e);
        }
    }
}
