/*
 * Unit tests for GuildManager over its own GuildStore. setUp creates one public guild before every
 * test, so each test starts with that guild listed and its creator as the only member. The tests
 * then check listing, joining twice, leaving and disbanding.
 */
package com.mivetix.core.social.guilds;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GuildManagerTest {

    private GuildManager manager;
    private GuildRecord guild;

    @BeforeEach
    void setUp() {
        // A new manager and store per test, so a member added in one test never shows up in the
        // next.
        manager = new GuildManager(new GuildStore());
        guild = manager.createGuild("Builders", "desc", "owner", "Owner", GuildVisibility.PUBLIC);
    }

    @Test
    void ownerIsFirstMember() {
        assertEquals(List.of(guild), manager.listGuilds());
        assertEquals(1, manager.memberCount(guild.guildId()));
    }

    @Test
    void joinOnceThenLeave() {
        assertTrue(manager.addMember(guild.guildId(), "alex", "Alex"));
        // A second add of the same id returns false and leaves the count at 2: the owner plus
        // alex.
        assertFalse(manager.addMember(guild.guildId(), "alex", "Alex"));
        assertEquals(2, manager.memberCount(guild.guildId()));

        manager.removeMember(guild.guildId(), "alex");
        assertEquals(1, manager.memberCount(guild.guildId()));
    }

    @Test
    void disbandedGuildCannotBeJoined() {
        manager.disbandGuild(guild.guildId());
        assertTrue(manager.listGuilds().isEmpty());
        // Once the guild is disbanded, addMember on its old id returns false and does not bring
        // the guild back.
        assertFalse(manager.addMember(guild.guildId(), "alex", "Alex"));
    }
}
