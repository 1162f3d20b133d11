package com.mivetix.api.performance.profile;

import com.mivetix.api.performance.hardware.HardwareInfo;

import java.util.List;
import java.util.Optional;

/**
 * Manages performance profiles.
 */
public interface ProfileManager {
    /**
     * Get a profile by name.
     */
    Optional<PerformanceProfile> getProfile(String name);

    /**
     * Set the active profile by name.
     */
    void setActive(String name);

    /**
     * Get the currently active profile.
     */
    PerformanceProfile getActive();

    /**
     * Get all available profiles.
     */
    List<PerformanceProfile> getAll();

    /**
     * Create a new custom profile.
     */
    void createCustom(PerformanceProfile profile);

    /**
     * Delete a custom profile.
     */
    boolean deleteCustom(String name);

    /**
     * Suggest a profile based on detected hardware.
     */
    PerformanceProfile suggestProfile(HardwareInfo hardware, int memoryTier);
}
