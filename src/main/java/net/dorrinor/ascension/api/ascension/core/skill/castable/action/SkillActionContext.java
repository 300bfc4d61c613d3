/*
 * Carries everything one run of a skill action or condition needs in one record, and turns an
 * ActionSubject into the entity it acts on.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable.action;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastingSkillInstance;

import org.jspecify.annotations.Nullable;

/**
 * What an action or condition runs with: the caster's level, the caster, the skill it runs for,
 * the target (if any), the cast (if run from one), the cast tick and named variables.
 */
public record SkillActionContext(Level level, LivingEntity caster, Identifier skill, @Nullable LivingEntity target,
                                 @Nullable CastingSkillInstance<?, ?, ?> cast, int tick,
                                 Map<Identifier, Double> variables) {

    public SkillActionContext {
        // A null map becomes an empty one, so actions can read variables without checking for
        // null.
        variables = variables == null ? Map.of() : variables;
    }

    /**
     * The entity the subject names; the caster when there is no target.
     */
    public LivingEntity subject(ActionSubject subject) {
        // Asking for TARGET with no target falls back to the caster, so a targeted action then
        // acts on the caster and is not skipped.
        return subject == ActionSubject.TARGET && target != null ? target : caster;
    }
}
