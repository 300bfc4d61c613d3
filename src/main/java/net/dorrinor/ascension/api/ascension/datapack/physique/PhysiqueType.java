/*
 * Base of every physique type: a registered subclass returns the map codec that reads and writes
 * physiques of that type.
 */
package net.dorrinor.ascension.api.ascension.datapack.physique;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.physique.Physique;

/**
 * The type of a datapack physique, naming the codec its "type" field dispatches to.
 */
public abstract class PhysiqueType {
    public abstract MapCodec<? extends Physique<?>> codec();
}
