package com.mivetix.core.localization;

/**
 * Localization system, created in the core phase of bootstrap. No caller uses a member yet.
 */
public class LocalizationManager {

    /** Creates an empty instance. */
    public LocalizationManager() {
    }
}
