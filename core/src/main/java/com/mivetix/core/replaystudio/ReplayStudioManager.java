package com.mivetix.core.replaystudio;

/**
 * Replay studio, created in the tools phase of bootstrap. No caller uses a member yet;
 * recording goes through the mod's ReplayManager.
 */
public class ReplayStudioManager {

    /** Creates an empty instance. */
    public ReplayStudioManager() {
    }
}
