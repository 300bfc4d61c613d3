// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (the game can't be had here): a type only.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
