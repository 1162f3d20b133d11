/*
 * Keeps one process-wide list of saved servers in a copy-on-write list and changes entries by
 * address. Each entry is an immutable record, so favorite and note updates build a replacement
 * entry and swap it in at the same index. The getters hand out unmodifiable snapshots.
 */
package com.mivetix.mod.feature.multiplayer;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Saved server list with favorites and custom notes per server.
 */
public class ServerBrowser {
    private static final Logger log = LoggerFactory.getLogger(ServerBrowser.class);
    private static final CopyOnWriteArrayList<SavedServer> servers = new CopyOnWriteArrayList<>();

    public record SavedServer(String name, String address, int port,
                               boolean favorite, String note) {}

    public static void addServer(String name, String address, int port) {
        // Duplicate detection compares all five record fields, so re-adding an address whose entry
        // is already favorited or has a note creates a second entry.
        servers.addIfAbsent(new SavedServer(name, address, port, false, ""));
        log.info("Server added: {} ({})", name, address);
    }

    public static void removeServer(String address) {
        // Removes every entry with that address, while toggleFavorite and setNote below change
        // only the first match.
        servers.removeIf(s -> s.address().equals(address));
    }

    public static void toggleFavorite(String address) {
        for (int i = 0; i < servers.size(); i++) {
            SavedServer s = servers.get(i);
            if (s.address().equals(address)) {
                servers.set(i, new SavedServer(s.name(), s.address(), s.port(), !s.favorite(), s.note()));
                break;
            }
        }
    }

    public static void setNote(String address, String note) {
        for (int i = 0; i < servers.size(); i++) {
            SavedServer s = servers.get(i);
            if (s.address().equals(address)) {
                servers.set(i, new SavedServer(s.name(), s.address(), s.port(), s.favorite(), note));
                break;
            }
        }
    }

    public static List<SavedServer> getServers() {
        return List.copyOf(servers);
    }

    public static List<SavedServer> getFavorites() {
        return servers.stream().filter(SavedServer::favorite).toList();
    }

    public static void clear() { servers.clear(); }
}
