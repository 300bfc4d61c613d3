/*
 * Base of every path type: a registered subclass returns the map codec that reads and writes paths
 * of that type.
 */
package net.dorrinor.ascension.api.ascension.datapack.path;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.path.Path;

/**
 * The type of a datapack path, naming the codec its "type" field dispatches to.
 */
public abstract class PathType {
    public abstract MapCodec<? extends Path<?>> codec();
}
