// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener (the game can't be had here): a type only.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
