package com.mivetix.core.crash;

import java.util.Map;

/**
 * A part of the client whose state is saved when the game crashes and put back on the next
 * start-up, through {@link CrashRecoveryService}.
 */
public interface CrashRecoveryHandler {

    /**
     * Returns the name under which this handler's state is saved; unique among handlers and
     * without dots, so one handler's saved keys are never taken for another's.
     */
    String id();

    /**
     * Returns the state to save, called while a crash is being recorded.
     */
    Map<String, String> saveState();

    /**
     * Puts back the state saved before the previous crash.
     *
     * @param state what {@link #saveState()} returned then
     * @return true when the state was restored
     */
    boolean restoreState(Map<String, String> state);
}
