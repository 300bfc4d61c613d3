// Stand-in for Minecraft's net.minecraft.core.UUIDUtil (the game can't be had here): only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

/**
 * The CODEC here reads and writes a list of ints. The game's UUIDUtil.CODEC uses an int stream, so
 * in NBT it gives an int array rather than a list.
 */
public final class UUIDUtil {
    /** A UUID saved as four ints (most significant first), as the game saves them. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(
            list -> list.size() == 4
                    ? DataResult.success(new UUID((long) list.get(0) << 32 | (list.get(1) & 0xFFFFFFFFL), (long) list.get(2) << 32 | (list.get(3) & 0xFFFFFFFFL)))
                    : DataResult.error(() -> "UUID needs 4 ints: " + list),
            uuid -> java.util.List.of((int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
                    (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, uuid) -> buf.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}
}
