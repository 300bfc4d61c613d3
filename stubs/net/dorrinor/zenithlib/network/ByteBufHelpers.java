// Stand-in for the maker's library net.dorrinor.zenithlib.network.ByteBufHelpers (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Ids sent as var-int-prefixed UTF-8 text. */
public final class ByteBufHelpers {
    private ByteBufHelpers() {
    }

    public static void encodeIdentifier(Identifier id, ByteBuf buf) {
        FriendlyByteBuf.writeUtf(buf, id.toString(), FriendlyByteBuf.MAX_STRING_LENGTH);
    }

    public static Identifier decodeIdentifier(ByteBuf buf) {
        return Identifier.parse(FriendlyByteBuf.readUtf(buf, FriendlyByteBuf.MAX_STRING_LENGTH));
    }
}
