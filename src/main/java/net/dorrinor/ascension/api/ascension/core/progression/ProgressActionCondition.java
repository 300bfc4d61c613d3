/*
 * Defines what a progress-step condition must provide. test decides whether a listener's actions
 * run, and getType gives the registered type that CODEC uses to choose the codec for each
 * condition.
 */
package net.dorrinor.ascension.api.ascension.core.progression;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Decides whether the actions of a {@link ProgressActionHolder} listener run for a progress step.
 */
public interface ProgressActionCondition {

    /**
     * Dispatches on the registered type name.
     */
    Codec<ProgressActionCondition> CODEC = TypeRegistries.PROGRESS_ACTION_CONDITION_TYPE_REGISTRY.byNameCodec()
            .dispatch(ProgressActionCondition::getType, CodecType::codec);

    /**
     * Receives the same context, direction and salt that ProgressActionHolder.run was given.
     */
    boolean test(OriginSource source, Identifier contextIdentifier, Object contextData, ProgressDirection direction, String salt);

    /**
     * CODEC calls this when encoding, so each condition must return a registered type whose codec
     * can write it.
     */
    CodecType<ProgressActionCondition> getType();
}
