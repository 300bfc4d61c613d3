/*
 * Exposes the alchemy technique as a datapack technique type by returning AlchemyTechnique's own
 * codec, so its format is defined on that class.
 */
package net.dorrinor.ascension.impl.datapack.technique;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;
import net.dorrinor.ascension.impl.core.technique.AlchemyTechnique;

public final class AlchemyTechniqueType extends TechniqueType {
    @Override
    public MapCodec<? extends Technique<?>> codec() {
        return AlchemyTechnique.CODEC;
    }
}
