package com.mivetix.core.capes;

/**
 * Cape ownership, created in the cosmetics phase of bootstrap. No caller uses a member yet.
 */
public class CapeOwnershipManager {

    /** Creates an empty instance. */
    public CapeOwnershipManager() {
    }
}
