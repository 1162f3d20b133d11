package com.mivetix.core.survival;

/**
 * Survival data, created in the store phase of bootstrap and handed to
 * {@link SurvivalManager}. No caller uses a member yet.
 */
public class SurvivalStore {

    /** Creates an empty instance. */
    public SurvivalStore() {
    }
}
