/*
 * Base of every technique type: a registered subclass returns the map codec that reads and writes
 * techniques of that type.
 */
package net.dorrinor.ascension.api.ascension.datapack.technique;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.technique.Technique;

/**
 * The type of a datapack technique, naming the codec its "type" field dispatches to.
 */
public abstract class TechniqueType {
    public abstract MapCodec<? extends Technique<?>> codec();
}
