package com.mivetix.core.social.guilds;

/**
 * Who can see a guild. Guilds made from the Social Hub are always public.
 */
public enum GuildVisibility {
    /** Listed for everyone. */
    PUBLIC
}
