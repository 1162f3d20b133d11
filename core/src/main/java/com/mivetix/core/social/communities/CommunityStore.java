package com.mivetix.core.social.communities;

/**
 * Community data, created in the store phase of bootstrap and handed to
 * {@link CommunityManager}. No caller uses a member yet.
 */
public class CommunityStore {

    /** Creates an empty instance. */
    public CommunityStore() {
    }
}
