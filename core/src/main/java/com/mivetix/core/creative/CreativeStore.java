package com.mivetix.core.creative;

/**
 * Creative-mode data, created in the store phase of bootstrap and handed to
 * {@link CreativeManager}. No caller uses a member yet.
 */
public class CreativeStore {

    /** Creates an empty instance. */
    public CreativeStore() {
    }
}
