package com.mivetix.core.creator;

/**
 * Creator economy, created in the commerce phase of bootstrap. No caller uses a member yet.
 */
public class CreatorEconomyManager {

    /** Creates an empty instance. */
    public CreatorEconomyManager() {
    }
}
