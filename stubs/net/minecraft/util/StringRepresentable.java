// Stand-in for Minecraft's net.minecraft.util.StringRepresentable (the game can't be had here): only the members the mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec reading and writing an enum constant by its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] constants = values.get();
        // This stub returns a plain name-only codec; the game's returns an EnumCodec with a byName
        // lookup that can also encode by ordinal.
        return Codec.STRING.comapFlatMap(name -> {
            for (E constant : constants) if (constant.getSerializedName().equals(name)) return DataResult.success(constant);
            return DataResult.error(() -> "Unknown element name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
