/*
 * Base of tribulation types, pairing the codec for a tribulation's definition with the codec for
 * its TribulationData subclass T, so both are tied to the same data type.
 */
package net.dorrinor.ascension.api.ascension.datapack.tribulation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.tribulation.Tribulation;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationData;

/**
 * The type of a datapack tribulation: the codec of its definition and the codec of the state data
 * its instances save and sync.
 */
public abstract class TribulationType<T extends TribulationData> {
    public abstract MapCodec<? extends Tribulation<T>> codec();

    public abstract Codec<T> dataCodec();
}
