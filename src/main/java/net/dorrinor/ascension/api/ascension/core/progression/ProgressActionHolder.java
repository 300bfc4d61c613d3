/*
 * Pairs a holder id with listeners that react to progress steps. run resolves each listener's
 * condition and, when the condition passes, runs that listener's actions in list order. Every
 * action receives the holder's id and the caller's context, direction and salt unchanged.
 */
package net.dorrinor.ascension.api.ascension.core.progression;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Listeners of progress steps: each pairs a condition with the actions that run when it passes.
 * Every action run through the holder receives the holder's id.
 */
public record ProgressActionHolder(UUID holderId, List<Pair<ProgressActionConditionReference, List<ProgressActionReference>>> listeners) {

    /**
     * Exposes the reference codec so listeners decode each action as a type-dispatched
     * ProgressActionReference.
     */
    public static final Codec<ProgressActionReference> ACTION_REFERENCE_CODEC = ProgressActionReference.CODEC;

    /**
     * Builds each listener as a Pair: the first part is the condition reference, defaulting to
     * ALWAYS, and the second is the required "actions" list.
     */
    private static final Codec<Pair<ProgressActionConditionReference, List<ProgressActionReference>>> LISTENER_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    ProgressActionConditionReference.CODEC.optionalFieldOf("condition", ProgressActionConditionReference.ALWAYS).forGetter(Pair::getFirst),
                    ACTION_REFERENCE_CODEC.listOf().fieldOf("actions").forGetter(Pair::getSecond)
            ).apply(instance, Pair::of));

    /**
     * A list of {"condition": {...}, "actions": [...]}; a listener without a condition always runs.
     * Each decode draws a new random holder id.
     */
    public static final Codec<ProgressActionHolder> PROGRESS_HOLDER_CODEC = LISTENER_CODEC.listOf()
            .xmap(listeners -> new ProgressActionHolder(UUID.randomUUID(), List.copyOf(listeners)), ProgressActionHolder::listeners);

    /**
     * Runs the actions of every listener whose condition passes. Unresolved conditions skip their
     * listener; unresolved actions are skipped one by one.
     */
    public void run(OriginSource source, Identifier contextIdentifier, Object contextData, ProgressDirection direction, String salt) {
        // The registry access is fetched once and shared by every resolve call in the loop.
        RegistryAccess access = source.getRegistryAccess();
        for (Pair<ProgressActionConditionReference, List<ProgressActionReference>> listener : listeners) {
            ProgressActionCondition condition = listener.getFirst().resolve(access);
            // A null condition or a failed test skips the whole listener, and later listeners are
            // still checked.
            if (condition == null || !condition.test(source, contextIdentifier, contextData, direction, salt)) continue;
            for (ProgressActionReference reference : listener.getSecond()) {
                ProgressAction action = reference.resolve(access);
                if (action == null) continue;
                // Actions run one after another, so an action can see changes made by an earlier
                // one in the same step.
                action.run(holderId, source, contextIdentifier, contextData, direction, salt);
            }
        }
    }
}
