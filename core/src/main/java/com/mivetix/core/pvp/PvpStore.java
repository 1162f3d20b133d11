package com.mivetix.core.pvp;

/**
 * PvP data, created in the store phase of bootstrap and handed to {@link PvpManager}. No
 * caller uses a member yet.
 */
public class PvpStore {

    /** Creates an empty instance. */
    public PvpStore() {
    }
}
