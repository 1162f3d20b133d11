/*
 * Keeps two maps: registered permissions, which only supply the level that check(String) demands,
 * and per-subject grants, which alone decide a subject's level. Every check resolves the local
 * subject's grant by walking from the node up through its dotted parents to the root, then
 * compares that level with the required one through isAtLeast. Both maps are ConcurrentHashMaps,
 * so grants and checks may come from different threads without a lock.
 */
package com.mivetix.core.permission;

import com.mivetix.api.permission.Permission;
import com.mivetix.api.permission.PermissionSystem;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory permission system for the local client.
 *
 * <p>Grants are stored per subject and per permission node. A grant on a node also covers the
 * nodes below it ({@code hero.render} covers {@code hero.render.opengl}), and a grant on
 * {@code *} covers every permission. The current subject is the local player (subject id
 * {@code "local"}), which starts with {@link Permission.PermissionLevel#USER} on {@code *}.
 */
public class PermissionSystemImpl implements PermissionSystem {

    private static final Logger log = LoggerFactory.getLogger(PermissionSystemImpl.class);

    /** Subject id of the player using this client. */
    private static final String LOCAL_SUBJECT = "local";

    /** Node that covers every permission. */
    private static final String ROOT = "*";

    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Permission.PermissionLevel>> grants = new ConcurrentHashMap<>();

    /**
     * Creates a permission system in which the local player holds USER on every permission.
     */
    public PermissionSystemImpl() {
        // Without this grant the local subject would have no map at all, and every lookup would
        // return NONE.
        grant(LOCAL_SUBJECT, ROOT, Permission.PermissionLevel.USER);
    }

    /** {@inheritDoc} A permission with the same id is replaced. */
    @Override
    public void register(Permission permission) {
        permissions.put(permission.id(), permission);
        log.debug("Registered permission {} ({})", permission.id(), permission.defaultLevel());
    }

    /** {@inheritDoc} */
    @Override
    public void unregister(String permissionId) {
        permissions.remove(permissionId);
    }

    /** {@inheritDoc} The level is the local player's. */
    @Override
    public Permission.PermissionLevel getLevel(String permissionId) {
        return effectiveLevel(LOCAL_SUBJECT, permissionId);
    }

    /**
     * {@inheritDoc} The required level is the registered permission's default level, or USER
     * for a permission that was never registered.
     */
    @Override
    public boolean check(String permissionId) {
        Permission permission = permissions.get(permissionId);
        // A registered permission whose default level is null also falls back to USER.
        Permission.PermissionLevel required = permission != null && permission.defaultLevel() != null
                ? permission.defaultLevel() : Permission.PermissionLevel.USER;
        return check(permissionId, required);
    }

    /** {@inheritDoc} */
    @Override
    public boolean check(String permissionId, Permission.PermissionLevel minimumLevel) {
        // getLevel reads only the local subject, so grants to any other subject never affect this
        // result.
        return getLevel(permissionId).isAtLeast(minimumLevel);
    }

    /** {@inheritDoc} */
    @Override
    public void grant(String subjectId, String permissionId, Permission.PermissionLevel level) {
        // computeIfAbsent creates a subject's map on its first grant; a second grant on the same
        // node replaces the level, and a null level makes ConcurrentHashMap throw
        // NullPointerException.
        grants.computeIfAbsent(subjectId, k -> new ConcurrentHashMap<>()).put(permissionId, level);
    }

    /** {@inheritDoc} Only the grant on exactly this node is removed. */
    @Override
    public void revoke(String subjectId, String permissionId) {
        Map<String, Permission.PermissionLevel> subject = grants.get(subjectId);
        if (subject != null) {
            // Removing a child grant lets a parent or root grant take effect again; revoking "*"
            // from the local subject removes its USER default.
            subject.remove(permissionId);
        }
    }

    /**
     * {@inheritDoc} The most specific grant wins: the node itself, then each parent node, then
     * {@code *}; with no grant the level is NONE.
     */
    @Override
    public Permission.PermissionLevel effectiveLevel(String subjectId, String permissionId) {
        Map<String, Permission.PermissionLevel> subject = grants.get(subjectId);
        if (subject == null) {
            return Permission.PermissionLevel.NONE;
        }
        // Walk up the dotted path: a.b.c, a.b, a.
        String node = permissionId;
        // With grants {hero.render: NONE, *: USER}, hero.render.opengl misses, then hero.render
        // returns NONE, so a specific grant can lower the level below the root's. For hero.other,
        // both hero.other and hero miss, and * gives USER. An empty or null id skips the loop and
        // goes straight to *.
        while (node != null && !node.isEmpty()) {
            Permission.PermissionLevel level = subject.get(node);
            if (level != null) {
                return level;
            }
            int dot = node.lastIndexOf('.');
            // dot > 0 also stops at a leading dot, so ".x" is tried only as itself and never as an
            // empty node.
            node = dot > 0 ? node.substring(0, dot) : null;
        }
        return subject.getOrDefault(ROOT, Permission.PermissionLevel.NONE);
    }
}
