// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (the game can't be had here): reads and writes a compound tag as a
// file. The host writes the tag as JSON text (as its saved data storage does), not the game's binary form.
package net.minecraft.nbt;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.jspecify.annotations.Nullable;

public final class NbtIo {
    private NbtIo() {
    }

    /** The tag in the file, or null when there is no such file. */
    public static @Nullable CompoundTag read(Path file) throws IOException {
        if (!Files.isRegularFile(file)) return null;
        Tag tag = JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
        if (!(tag instanceof CompoundTag compound)) throw new IOException("Root tag must be a compound tag: " + file);
        return compound;
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, tag)),
                StandardCharsets.UTF_8);
    }
}
