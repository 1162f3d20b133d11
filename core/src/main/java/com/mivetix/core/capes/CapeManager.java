package com.mivetix.core.capes;

/**
 * Cape system, created in the cosmetics phase of bootstrap. No caller uses a member yet.
 */
public class CapeManager {

    /** Creates an empty instance. */
    public CapeManager() {
    }
}
