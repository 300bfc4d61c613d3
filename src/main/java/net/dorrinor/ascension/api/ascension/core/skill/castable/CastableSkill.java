package net.dorrinor.ascension.api.ascension.core.skill.castable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastResult;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

import org.jspecify.annotations.Nullable;

/**
 * Skill that can be equipped and cast: D is the learned skill's data, E the equip data passed
 * through SkillSlot, and C the data that lives for one cast.
 */
public interface CastableSkill<
    D extends SkillData,
    C extends CastData,
    E extends EquipSkillData
> extends Skill<D> {

    // ─── Equip Phase ──────────────────────────────────────────

    E newEquipData(RegistryAccess access);

    /**
     * Equip data has its own persistence handler, separate from the skill's serializerHandler.
     */
    SerializerHandler<E> equipSerializerHandler();

    /**
     * Equip data is synced separately from the skill's syncHandler.
     */
    SyncHandler<E> equipSyncHandler();

    /**
     * Equip and selection hooks default to no-ops.
     */
    default void onEquip(SkillSlot<D, E> skillSlot) {}

    default void onUnequip(SkillSlot<D, E> skillSlot) {}

    default void onSelected(SkillSlot<D, E> skillSlot) {}

    default void onUnselected(SkillSlot<D, E> skillSlot) {}

    // ─── Cast Phase ───────────────────────────────────────────

    C newCastData(RegistryAccess access);

    /** Sync handler for cast-owned data. */
    SyncHandler<C> castSyncHandler();

    /**
     * Gate checked before a cast is allowed to start.
     */
    CastResult tryCast(CastingSkillInstance<D, C, E> castingSkillInstance);

    /** Called when the cast starts. */
    void startCast(CastingSkillInstance<D, C, E> castingSkillInstance);

    /** Called on each cast tick. */
    void tickCast(CastingSkillInstance<D, C, E> castingSkillInstance);

    /** Called when the cast finishes. */
    void endCast(CastingSkillInstance<D, C, E> castingSkillInstance);

    /** Optional phase callback for phase-specific one-shot work. */
    default void onPhaseChanged(CastingSkillInstance<D, C, E> castingSkillInstance, @Nullable Identifier previousPhase) {}

    /**
     * Called when the caster takes damage during the cast.
     *
     * @param castingSkillInstance skill instance.
     * @param damage               incoming damage
     */
    default void onDamaged(CastingSkillInstance<D, C, E> castingSkillInstance, double damage) {}

    /**
     * {@return The current cast visual state, or null while no visual
     * should be shown.}
     *
     * @param castingSkillInstance skill instance.
     */
    default @Nullable ActiveCastVisualState visualState(CastingSkillInstance<D, C, E> castingSkillInstance) {
        // By default no cast visual is shown.
        return null;
    }
}
