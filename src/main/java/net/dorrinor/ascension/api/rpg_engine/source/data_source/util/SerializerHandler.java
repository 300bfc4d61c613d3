/*
 * Persistence half of a data source: write puts a value into its holder's saved data and read
 * rebuilds it from there, both with registry access for registry-backed values.
 */
package net.dorrinor.ascension.api.rpg_engine.source.data_source.util;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Saves and loads an object with its holder (NBT). A null read makes callers fall back to fresh data.
 */
public interface SerializerHandler<T> {
    @Nullable T read(ValueInput input, RegistryAccess access);

    void write(T value, ValueOutput output, RegistryAccess access);
}
