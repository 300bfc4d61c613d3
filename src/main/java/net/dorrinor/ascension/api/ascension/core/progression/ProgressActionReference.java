/*
 * Wraps one progress action decoded from data. The action is found by its registered type name,
 * and resolve hands it to ProgressActionHolder.
 */
package net.dorrinor.ascension.api.ascension.core.progression;

import com.mojang.serialization.Codec;

import net.minecraft.core.RegistryAccess;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;

import org.jspecify.annotations.Nullable;

/**
 * A progress action written in place in a definition, dispatched on its "type".
 */
public record ProgressActionReference(ProgressAction action) {

    /**
     * Dispatches through ProgressAction.getType to that type's codec, then wraps the result, so
     * the reference is written exactly like the bare action.
     */
    public static final Codec<ProgressActionReference> CODEC = TypeRegistries.PROGRESS_ACTION_TYPE_REGISTRY.byNameCodec()
            .<ProgressAction>dispatch(ProgressAction::getType, ProgressActionType::codec)
            .xmap(ProgressActionReference::new, ProgressActionReference::action);

    /**
     * Returns the wrapped action; access is not used.
     */
    public @Nullable ProgressAction resolve(RegistryAccess access) {
        return action;
    }
}
