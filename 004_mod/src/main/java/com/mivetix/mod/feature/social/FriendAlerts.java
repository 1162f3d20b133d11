package com.mivetix.mod.feature.social;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.social.friends.FriendRecord;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.feature.notification.NotificationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;

/**
 * Friend-online alerts. Watches the tab-list for the friends of the social
 * hub (the bootstrap's friend store) coming online and fires one
 * notification per friend.
 *
 * <p>Each friend is alerted at most once per session (until
 * {@link #resetSession()}). Profile names are read reflectively and
 * guarded; the diff itself is a pure static.
 */
public final class FriendAlerts {

    private static final Logger log = LoggerFactory.getLogger(FriendAlerts.class);

    private static volatile boolean enabled = false;

    /**
     * Friends already alerted this session (lower-cased).
     */
    private static final Set<String> alerted = ConcurrentHashMap.newKeySet();

    private FriendAlerts() { }

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("FriendAlerts {}", v ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    /**
     * Pure diff. From the current tab-list {@code onlineNames} and the
     * {@code friends} set, returns the friends who are online but not
     * yet in {@code alreadyAlerted} (in {@code friends} iteration order),
     * matched case-insensitively, each at most once.
     */
    public static List<String> newlyOnline(Collection<String> onlineNames,
                                           Collection<String> friends,
                                           Set<String> alreadyAlerted) {
        List<String> out = new ArrayList<>();
        // Null inputs give an empty list. A null alreadyAlerted is treated as an empty set.
        if (onlineNames == null || friends == null || friends.isEmpty()) return out;
        Set<String> online = new HashSet<>();
        for (String n : onlineNames) {
            // Locale.ROOT keeps the lower-casing independent of the JVM's default locale.
            if (n != null) online.add(n.toLowerCase(Locale.ROOT));
        }
        Set<String> seen = new HashSet<>(); // de-dupe by lower-case
        for (String f : friends) {
            if (f == null) continue;
            String key = f.toLowerCase(Locale.ROOT);
            // seen.add runs only for online friends, so a friends list holding both "Bob" and
            // "bob" yields only the first, in its original casing.
            if (online.contains(key) && seen.add(key)
                    && (alreadyAlerted == null || !alreadyAlerted.contains(key))) {
                out.add(f);
            }
        }
        return out;
    }

    static boolean wasAlerted(String friend) {
        return friend != null && alerted.contains(friend.toLowerCase(Locale.ROOT));
    }

    /**
     * Reflectively read an {@code Object} game-profile's name: tries
     * {@code name()} then {@code getName()}. Returns {@code ""} on any
     * surprise so a per-info failure never breaks the whole tick.
     */
    private static String profileName(Object profile) {
        if (profile == null) return "";
        // Tries name() first, then getName(). Only a missing method or a non-String or empty
        // result moves on to the next accessor. Any other reflection failure returns "" straight
        // away.
        for (String accessor : new String[]{ "name", "getName" }) {
            try {
                Object v = profile.getClass().getMethod(accessor).invoke(profile);
                if (v instanceof String s && !s.isEmpty()) return s;
            } catch (NoSuchMethodException ignored) {
                // try next accessor
            } catch (ReflectiveOperationException e) {
                return "";
            }
        }
        return "";
    }

    /** Runs once per client tick. */
    public static void clientTick(Minecraft mc) {
        if (!enabled) return;
        if (mc == null || mc.player == null || mc.getConnection() == null) return;
        try {
            // Build the live tab-list name set; a failure on one entry
            // never breaks the whole tick.
            Set<String> online = new HashSet<>();
            for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
                try {
                    online.add(profileName(info.getProfile()));
                } catch (Throwable ignored) {
                    // isolate one bad entry
                }
            }

            // newlyOnline returns a fresh list, so adding to alerted inside this loop does not
            // disturb the iteration.
            List<String> friends = MiveTixBootstrap.get().friends().getFriends().stream()
                    .map(FriendRecord::displayName).toList();
            for (String friend : newlyOnline(online, friends, alerted)) {
                // The key stays in alerted after the friend leaves, so a friend who rejoins is not
                // alerted again until resetSession.
                alerted.add(friend.toLowerCase(Locale.ROOT));
                NotificationManager.info("Friend online: " + friend);
                log.info("Friend {} came online", friend);
            }
        } catch (Throwable t) {
            // Unlike the pvp ticks, a failure here is only logged and the feature stays enabled.
            log.warn("Friend alert tick failed: {}", t.toString());
        }
    }

    /** Clear session state. */
    static void resetSession() {
        alerted.clear();
    }
}
