package com.mivetix.core.screenshotstudio;

/**
 * Screenshot studio, created in the tools phase of bootstrap. No caller uses a member yet;
 * capture goes through the mod's ScreenshotManager.
 */
public class ScreenshotStudioManager {

    /** Creates an empty instance. */
    public ScreenshotStudioManager() {
    }
}
