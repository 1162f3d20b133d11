package com.mivetix.core.security;

/**
 * Security system, created in the core phase of bootstrap. No caller uses a member yet.
 * Callers write it fully qualified, as the name clashes with java.lang.SecurityManager.
 */
public class SecurityManager {

    /** Creates an empty instance. */
    public SecurityManager() {
    }
}
