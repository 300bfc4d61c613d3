/*
 * Base of every bloodline type: a registered subclass supplies the map codec that reads the
 * bloodline fields beside its "type" id.
 */
package net.dorrinor.ascension.api.ascension.datapack.bloodline;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;

/**
 * The type of a datapack bloodline, naming the codec its "type" field dispatches to.
 */
public abstract class BloodlineType {
    public abstract MapCodec<? extends Bloodline<?>> codec();
}
