// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (the game can't be had here): only the members the mod calls.
package net.minecraft.network.syncher;

/** The key of one synched value of an entity class. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
