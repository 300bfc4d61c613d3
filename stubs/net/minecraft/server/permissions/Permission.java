// Stand-in for Minecraft's net.minecraft.server.permissions.Permission (the game can't be had here): a named permission a command source may hold.
package net.minecraft.server.permissions;

public record Permission(String id) {
}
