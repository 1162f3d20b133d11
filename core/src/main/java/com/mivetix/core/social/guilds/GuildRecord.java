package com.mivetix.core.social.guilds;

/**
 * One guild, as created by {@link GuildManager#createGuild}. Members are kept in the
 * {@link GuildStore}.
 *
 * @param guildId     guild id
 * @param name        guild name
 * @param description guild description
 * @param ownerId     the owner's user id
 * @param visibility  who can see the guild
 */
public record GuildRecord(String guildId, String name, String description, String ownerId,
                          GuildVisibility visibility) {
}
