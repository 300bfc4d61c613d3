// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedDataType (the game can't be had here): how one kind of saved data is made and saved.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/** {@code constructor} makes a fresh value; {@code codec} saves and loads it. */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec) {
}
