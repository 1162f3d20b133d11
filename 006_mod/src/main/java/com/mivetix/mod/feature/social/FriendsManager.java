/*
 * Keeps two process-wide lists of player names in copy-on-write lists, so concurrent readers never
 * see a half-applied change. One is a friends list with no duplicates. The other holds recent
 * players, newest first, capped at 50. Both getters return immutable snapshots.
 */
package com.mivetix.mod.feature.social;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FriendsManager {
    private static final Logger log = LoggerFactory.getLogger(FriendsManager.class);
    private static final CopyOnWriteArrayList<String> friends = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<String> recentPlayers = new CopyOnWriteArrayList<>();

    public static void addFriend(String name) {
        // The log line is written even when the name was already present and nothing changed.
        friends.addIfAbsent(name);
        log.info("Friend added: {}", name);
    }

    public static void removeFriend(String name) {
        friends.remove(name);
        log.info("Friend removed: {}", name);
    }

    public static boolean isFriend(String name) {
        return friends.contains(name);
    }

    public static List<String> getFriends() {
        // List.copyOf rejects null elements, so a stored null name makes this throw
        // NullPointerException.
        return List.copyOf(friends);
    }

    public static void addRecentPlayer(String name) {
        // Removing the name first moves a repeat sighting to the front instead of duplicating it.
        // When the list then reaches 51 entries, the oldest (last) one is dropped.
        recentPlayers.remove(name);
        recentPlayers.add(0, name);
        if (recentPlayers.size() > 50) {
            recentPlayers.remove(recentPlayers.size() - 1);
        }
    }

    public static List<String> getRecentPlayers() {
        return List.copyOf(recentPlayers);
    }

    public static void clearRecent() {
        recentPlayers.clear();
    }
}
