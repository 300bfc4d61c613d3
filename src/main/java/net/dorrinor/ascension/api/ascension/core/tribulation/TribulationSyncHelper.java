/*
 * Turns a tribulation's state data into JSON text with its type's data codec, then into UTF-8
 * bytes for the client, and turns such bytes back into data. The two methods are inverses, both
 * built on the same codec.
 */
package net.dorrinor.ascension.api.ascension.core.tribulation;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.RegistryAccess;

/**
 * Writes a tribulation's state data to bytes for the client and reads it back, through the data
 * codec of the tribulation's type (as JSON text).
 */
public final class TribulationSyncHelper {

    private TribulationSyncHelper() {}

    public static <T extends TribulationData> ByteBuf encode(Tribulation<T> tribulation, T data, RegistryAccess access) {
        // getOrThrow throws if the codec cannot encode the data, so callers get no buffer in that
        // case.
        JsonElement json = tribulation.getType().dataCodec().encodeStart(JsonOps.INSTANCE, data).getOrThrow();
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        // Sized to exactly the encoded byte count, so the buffer's readable bytes are the whole
        // JSON text.
        ByteBuf buf = Unpooled.buffer(bytes.length);
        buf.writeBytes(bytes);
        return buf;
    }

    /**
     * Throws when the bytes do not decode; callers catch it.
     */
    public static <T extends TribulationData> T decode(Tribulation<T> tribulation, ByteBuf buf, RegistryAccess access) {
        // Reads from the reader index without moving it, so the buffer is left as it was for the
        // caller.
        String text = buf.toString(buf.readerIndex(), buf.readableBytes(), StandardCharsets.UTF_8);
        JsonElement json = JsonParser.parseString(text);
        return tribulation.getType().dataCodec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }
}
