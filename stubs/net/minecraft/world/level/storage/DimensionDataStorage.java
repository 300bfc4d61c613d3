// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (the game can't be had here): keeps saved data per server, doing the real work.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saved data by type id. {@link #saveAll()} encodes each dirty value through its codec; with a directory
 * the result is also written as {@code <dir>/<namespace>/<path>.json} and read back from there.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final @Nullable Path directory;
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, Tag> saved = new HashMap<>();

    /** In memory only: saves survive as long as this storage. */
    public DimensionDataStorage() { this(null); }

    public DimensionDataStorage(@Nullable Path directory) {
        this.directory = directory;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        types.put(type.id(), type);
        SavedData data = cache.get(type.id());
        if (data == null) {
            data = load(type);
            if (data != null) cache.put(type.id(), data);
        }
        return (T) data;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        types.put(type.id(), type);
        cache.put(type.id(), data);
        data.setDirty();
    }

    private <T extends SavedData> @Nullable T load(SavedDataType<T> type) {
        Tag tag = saved.get(type.id());
        if (tag == null && directory != null) {
            Path file = file(type.id());
            if (Files.isRegularFile(file)) {
                try {
                    JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                    tag = JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, json);
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Couldn't read saved data {}", file, e);
                }
            }
        }
        if (tag == null) return null;
        return type.codec().parse(NbtOps.INSTANCE, tag)
                .ifError(e -> LOGGER.error("Couldn't load saved data {}: {}", type.id(), e.message()))
                .result().orElse(null);
    }

    /** Encodes every dirty value (and writes it to the directory, when there is one). */
    public void saveAll() {
        for (Map.Entry<Identifier, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) save(types.get(entry.getKey()), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        type.codec().encodeStart(NbtOps.INSTANCE, (T) data)
                .ifSuccess(tag -> {
                    saved.put(type.id(), tag);
                    if (directory != null) write(type.id(), tag);
                })
                .ifError(e -> LOGGER.error("Couldn't save saved data {}: {}", type.id(), e.message()));
        data.setDirty(false);
    }

    /** Saves, then forgets the live values, so the next {@link #get} reads back what was saved. */
    public void close() {
        saveAll();
        cache.clear();
    }

    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();

    private void write(Identifier id, Tag tag) {
        Path file = file(id);
        try {
            Files.createDirectories(file.getParent());
            JsonElement json = NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, tag);
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(Identifier id) {
        // Minecraft writes saved data as compressed NBT .dat files, whereas this stub writes
        // pretty-printed JSON, and with no directory it keeps saves only in memory.
        return directory.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }
}
