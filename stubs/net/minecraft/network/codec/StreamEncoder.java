// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder (the game can't be had here).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
