/*
 * Base of every golden core type: a registered subclass returns the map codec that reads and
 * writes golden cores of that type.
 */
package net.dorrinor.ascension.api.ascension.datapack.golden_core;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCore;

/**
 * The type of a datapack golden core, naming the codec its "type" field dispatches to.
 */
public abstract class GoldenCoreType {
    public abstract MapCodec<? extends GoldenCore<?>> codec();
}
