package com.mivetix.core.marketplace;

/**
 * Marketplace system, created in the commerce phase of bootstrap. Callers only check that
 * it exists.
 */
public class MarketplaceManager {

    /** Creates an empty instance. */
    public MarketplaceManager() {
    }
}
