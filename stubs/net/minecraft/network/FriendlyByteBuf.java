// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (the game can't be had here): a netty ByteBuf wrapper with the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/** Adds var-ints, strings, ids, UUIDs, block positions and enums over any netty buffer. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }

    /** UTF-8 bytes behind a var-int length; {@code maxLength} counts characters. */
    public static String readUtf(ByteBuf buf, int maxLength) {
        int maxBytes = maxLength * 3;
        int length = readVarInt(buf);
        if (length > maxBytes) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        if (length < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > buf.readableBytes()) throw new IllegalArgumentException("Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
        String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public static ByteBuf writeUtf(ByteBuf buf, CharSequence value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        // Only the character count is checked here; Minecraft also rejects a string whose UTF-8
        // bytes exceed three times maxLength.
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
        return buf;
    }

    public int readVarInt() { return readVarInt(buf); }

    public FriendlyByteBuf writeVarInt(int value) { writeVarInt(buf, value); return this; }

    public long readVarLong() { return readVarLong(buf); }

    public FriendlyByteBuf writeVarLong(long value) { writeVarLong(buf, value); return this; }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) { return readUtf(buf, maxLength); }

    public FriendlyByteBuf writeUtf(String value) { return writeUtf(value, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String value, int maxLength) { writeUtf(buf, value, maxLength); return this; }

    public Identifier readIdentifier() { return Identifier.parse(readUtf(MAX_STRING_LENGTH)); }

    public FriendlyByteBuf writeIdentifier(Identifier id) { return writeUtf(id.toString()); }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /**
     * Three var-ints here, unlike Minecraft, which sends a block position as one packed long, so
     * these bytes do not match the game's.
     */
    public BlockPos readBlockPos() { return new BlockPos(readVarInt(), readVarInt(), readVarInt()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeVarInt(pos.getX());
        writeVarInt(pos.getY());
        writeVarInt(pos.getZ());
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
}
