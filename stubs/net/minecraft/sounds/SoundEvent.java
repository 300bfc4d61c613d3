// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent (the game can't be had here): a named sound; playing it is a no-op.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location); }
}
