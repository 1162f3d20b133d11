package com.mivetix.api.permission;

/**
 * System for managing and checking permissions.
 *
 * <p>All sensitive operations in Hero Client must check permissions before execution.
 * Permissions follow a hierarchical model with role-based assignment.
 */
public interface PermissionSystem {

    /**
     * Registers a permission definition.
     *
     * @param permission The permission to register
     */
    void register(Permission permission);

    /**
     * Unregisters a permission.
     *
     * @param permissionId The permission ID to unregister
     */
    void unregister(String permissionId);

    /**
     * Returns the permission level for the current subject.
     *
     * @param permissionId The permission ID
     * @return The effective permission level
     */
    Permission.PermissionLevel getLevel(String permissionId);

    /**
     * Checks if the current subject has the specified permission.
     *
     * @param permissionId The permission ID
     * @return {@code true} if permission is granted
     */
    boolean check(String permissionId);

    /**
     * Checks if the current subject has the specified permission at the given minimum level.
     *
     * @param permissionId The permission ID
     * @param minimumLevel The minimum required level
     * @return {@code true} if permission is granted
     */
    boolean check(String permissionId, Permission.PermissionLevel minimumLevel);

    /**
     * Grants a permission to a subject.
     *
     * @param subjectId    The subject ID (user, role, or module)
     * @param permissionId The permission ID
     * @param level        The level to grant
     */
    void grant(String subjectId, String permissionId, Permission.PermissionLevel level);

    /**
     * Revokes a permission from a subject.
     *
     * @param subjectId    The subject ID
     * @param permissionId The permission ID
     */
    void revoke(String subjectId, String permissionId);

    /**
     * Returns the effective permission level considering inheritance.
     *
     * @param subjectId    The subject ID
     * @param permissionId The permission ID
     * @return The effective level
     */
    Permission.PermissionLevel effectiveLevel(String subjectId, String permissionId);
}
