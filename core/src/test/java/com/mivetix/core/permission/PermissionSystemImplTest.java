/*
 * Tests how permission levels are resolved: the default level of the local player, and the rule
 * that the grant on the longest matching node wins.
 */
package com.mivetix.core.permission;

import com.mivetix.api.permission.Permission.PermissionLevel;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PermissionSystemImplTest {

    private final PermissionSystemImpl permissions = new PermissionSystemImpl();

    @Test
    void localPlayerHoldsUserOnEveryPermission() {
        // The check names no player and no level, and it passes for the local player at the user
        // level but fails at ADMIN.
        assertTrue(permissions.check("hero.render.opengl"));
        assertFalse(permissions.check("hero.render.opengl", PermissionLevel.ADMIN));
    }

    @Test
    void mostSpecificGrantWins() {
        permissions.grant("mod", "hero.render", PermissionLevel.ADMIN);
        permissions.grant("mod", "hero.render.opengl", PermissionLevel.NONE);

        // "hero.render.shaders" has no grant of its own, so it inherits ADMIN from "hero.render".
        // "hero.opengl" has its own NONE grant. "hero.chat" matches nothing, so "mod" gets NONE,
        // unlike the local player's user level.
        assertEquals(PermissionLevel.ADMIN, permissions.effectiveLevel("mod", "hero.render.shaders"));
        assertEquals(PermissionLevel.NONE, permissions.effectiveLevel("mod", "hero.render.opengl"));
        assertEquals(PermissionLevel.NONE, permissions.effectiveLevel("mod", "hero.chat"));

        // Revoking the exact grant lets the parent's ADMIN apply again.
        permissions.revoke("mod", "hero.render.opengl");
        assertEquals(PermissionLevel.ADMIN, permissions.effectiveLevel("mod", "hero.render.opengl"));
    }
}
