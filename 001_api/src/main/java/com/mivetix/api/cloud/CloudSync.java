package com.mivetix.api.cloud;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

/**
 * Cloud synchronization for settings, modules, and replays.
 */
public interface CloudSync {

    /**
     * Sync local data to cloud storage.
     *
     * @param dataType the category of data to sync
     * @param localPath local file path
     * @return completion future
     */
    CompletableFuture<Void> sync(CloudDataType dataType, Path localPath);

    /**
     * Upload to cloud.
     */
    CompletableFuture<Void> push(CloudDataType dataType, Path localPath);

    /**
     * Download from cloud.
     */
    CompletableFuture<Void> pull(CloudDataType dataType, Path localPath);

    /**
     * Check if cloud sync is configured and enabled.
     */
    boolean isConfigured();

    /**
     * Get the current cloud configuration.
     */
    CloudConfig config();

    /**
     * Update cloud configuration.
     *
     * @param config the new config
     */
    void setConfig(CloudConfig config);

    /**
     * Types of cloud data.
     */
    enum CloudDataType {
        /**
         * Reordering these constants changes their ordinal() values and natural ordering, so new
         * types belong at the end to keep existing positions stable.
         */
        SETTINGS,
        MODULES,
        WAYPOINTS,
        REPLAYS,
        BACKUPS,
        ACCOUNT
    }
}
