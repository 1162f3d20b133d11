package com.mivetix.api.permission;

/**
 * Represents a permission in Hero Client.
 *
 * <p>Permissions follow a hierarchical naming scheme:
 * {@code hero.<module>.<action>} (e.g., {@code hero.render.opengl}, {@code hero.module.combat.kill_aura})
 *
 * @see PermissionSystem
 */
public interface Permission {

    /**
     * Returns the unique permission identifier.
     * Format: <code>hero.&lt;domain&gt;.&lt;specific&gt;</code>
     *
     * @return The permission ID
     */
    String id();

    /**
     * Returns a human-readable description.
     *
     * @return The permission description
     */
    String description();

    /**
     * Returns the minimum permission level required.
     *
     * @return The required level
     */
    PermissionLevel defaultLevel();

    /**
     * Permission levels in ascending order (higher = more power).
     */
    enum PermissionLevel {
        /** No access (deny by default) */
        NONE(0),
        /** Basic user access */
        USER(1),
        /** Module-level access */
        MODULE(2),
        /** Administrator access */
        ADMIN(3),
        /** System-level access (core only) */
        SYSTEM(4);

        /**
         * Comparisons use this explicit value, not ordinal(), so reordering the constants does not
         * change which level outranks which.
         */
        private final int value;

        PermissionLevel(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Checks if this level satisfies the required level.
         *
         * @param other The required level
         * @return {@code true} if this level is >= the required level
         */
        public boolean isAtLeast(PermissionLevel other) {
            // Numeric ≥ check: ADMIN (3) satisfies MODULE (2), and NONE (0) satisfies only NONE.
            // Passing null throws a NullPointerException.
            return this.value >= other.value;
        }
    }
}
