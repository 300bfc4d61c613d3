/*
 * Holds an immutable list of action references under a random holder id, and runs each reference
 * that resolves, handing that id to every action it runs.
 */
package net.dorrinor.ascension.api.ascension.core.progression;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

public record ProgressActionList(UUID holderId, List<ProgressActionReference> actions) {

    /**
     * EMPTY gets one random id when the class loads, and all its uses share that id.
     */
    public static final ProgressActionList EMPTY = from(List.of());

    public static ProgressActionList from(List<ProgressActionReference> actions) {
        // Each call draws a fresh random id, so the codec, which stores only the references, gives
        // a new holder id on every decode. A null list becomes empty.
        return new ProgressActionList(UUID.randomUUID(), actions == null ? List.of() : List.copyOf(actions));
    }

    public static final Codec<ProgressActionList> CODEC = ProgressActionHolder.ACTION_REFERENCE_CODEC
            .listOf()
            .xmap(ProgressActionList::from, ProgressActionList::actions);

    /// Runs every action that resolves in the source's registries; unresolved ones are skipped.
    public void run(OriginSource source, Identifier identifier, Object context, ProgressDirection direction, String seed) {
        for (ProgressActionReference reference : actions) {
            // The reference is resolved again on each run, against the source's registries.
            ProgressAction action = reference.resolve(source.getRegistryAccess());
            if (action == null) {
                continue;
            }

            action.run(holderId, source, identifier, context, direction, seed);
        }
    }
}
