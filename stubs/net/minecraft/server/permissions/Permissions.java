// Stand-in for Minecraft's net.minecraft.server.permissions.Permissions (the game can't be had here): only the permissions the mod checks.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands/gamemaster");

    private Permissions() {
    }
}
