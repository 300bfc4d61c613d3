/*
 * Base of tribulation resolution action types, together with the dispatching codec that reads and
 * writes any such action through the type registry.
 */
package net.dorrinor.ascension.api.ascension.datapack.tribulation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationResolutionAction;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;

/**
 * The type of a tribulation resolution action, naming the codec its "type" field dispatches to.
 */
public abstract class TribulationResolutionActionType {

    /**
     * Decoding reads the "type" id through the registry, then reads the remaining fields with that
     * type's codec. Encoding asks the action for its type with getType and writes that type's id
     * first.
     */
    public static final Codec<TribulationResolutionAction> CODEC = TypeRegistries.TRIBULATION_RESOLUTION_ACTION_TYPE_REGISTRY.byNameCodec()
            .dispatch(TribulationResolutionAction::getType, TribulationResolutionActionType::codec);

    public abstract MapCodec<? extends TribulationResolutionAction> codec();
}
