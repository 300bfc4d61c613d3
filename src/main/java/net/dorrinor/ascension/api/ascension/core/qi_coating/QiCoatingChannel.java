/*
 * Sorts qi coatings into a body channel and an external channel, each with a serialized name and
 * an id built by AscensionCraft.prefix. of picks a coating's channel and matches tests a coating
 * against one, both by whether the coating's coverage is weapon.
 */
package net.dorrinor.ascension.api.ascension.core.qi_coating;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.dorrinor.ascension.AscensionCraft;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public enum QiCoatingChannel implements StringRepresentable {
    /// The channel for every coating other than sword coatings.
    BODY("body", AscensionCraft.prefix("qi_coating")),

    /// The channel for sword (weapon) coatings.
    EXTERNAL("external", AscensionCraft.prefix("external_qi_coating"));

    public static final Codec<QiCoatingChannel> CODEC = StringRepresentable.fromEnum(QiCoatingChannel::values);

    /**
     * The channel is sent as its ordinal, so reordering the constants changes the wire form, and
     * an index outside 0 to 1 throws on the array lookup.
     */
    public static final StreamCodec<ByteBuf, QiCoatingChannel> STREAM_CODEC = ByteBufCodecs.idMapper(index -> values()[index], Enum::ordinal);

    private final String name;
    private final Identifier id;

    QiCoatingChannel(String name, Identifier id) {
        this.name = name;
        this.id = id;
    }

    /// The id of the channel.
    public Identifier id() {
        return id;
    }

    public static QiCoatingChannel of(QiCoating coating) {
        return coating.swordQi() ? EXTERNAL : BODY;
    }

    /**
     * For any non-null coating this is true exactly when of(coating) returns this channel; null
     * never matches.
     */
    public boolean matches(@Nullable QiCoating coating) {
        return coating != null && coating.swordQi() == (this == EXTERNAL);
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
