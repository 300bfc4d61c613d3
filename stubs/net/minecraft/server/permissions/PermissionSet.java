// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet (the game can't be had here): what a command source is allowed; an operator holds all, others none.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    PermissionSet NO_PERMISSIONS = permission -> false;
    PermissionSet ALL_PERMISSIONS = permission -> true;

    boolean hasPermission(Permission permission);
}
