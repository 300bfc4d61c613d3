/*
 * Holds an immutable list of identifiers with two codecs: one for saving and one for the network.
 * On the network each identifier travels as a UTF-8 string and is read back with Identifier.parse.
 */
package net.dorrinor.ascension.common.data_attachements;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * The appearances a player wears, in drawing order; each names a client model under
 * {@code player_appearances/}.
 */
public record PlayerAppearances(List<Identifier> appearances) {
    public static final Codec<PlayerAppearances> CODEC =
            Identifier.CODEC.listOf().xmap(PlayerAppearances::new, PlayerAppearances::appearances);
    public static final StreamCodec<ByteBuf, PlayerAppearances> STREAM_CODEC = ByteBufCodecs.STRING_UTF8
            .map(Identifier::parse, Identifier::toString)
            .apply(ByteBufCodecs.list())
            .map(PlayerAppearances::new, PlayerAppearances::appearances);

    public PlayerAppearances {
        // The copy makes the list immutable on every way in, decoding included. List.copyOf
        // rejects a null list or null elements.
        appearances = List.copyOf(appearances);
    }
}
