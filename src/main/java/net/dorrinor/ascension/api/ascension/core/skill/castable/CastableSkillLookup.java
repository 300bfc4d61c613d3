/*
 * Package-level helpers that resolve castable skills and a caster's stored skill data by
 * identifier. Each method returns null or does nothing when a lookup fails, rather than throwing.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

final class CastableSkillLookup {

    private CastableSkillLookup() {}

    /**
     * Returns null both when no skill is registered under skillId and when the registered skill is
     * not castable.
     */
    static @Nullable CastableSkill<?, ?, ?> castable(Identifier skillId, RegistryAccess access) {
        Skill<?> skill = CoreRegistries.safeAccess(CoreRegistries.SKILL_REGISTRY, skillId, access);
        return skill instanceof CastableSkill<?, ?, ?> castable ? castable : null;
    }

    /**
     * Resolves the caster's origin source and then its skill instance. The instance must hold
     * exactly expectedSkill, compared by reference, which ties the unchecked cast to D to that
     * skill's data type.
     */
    static <D extends SkillData> @Nullable D skillData(LivingEntity caster, Identifier skillId, Skill<D> expectedSkill) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(caster);
        if (source == null) return null;

        SkillInstance<?> skill = AscensionOriginSourceHelper.getSkill(source, skillId);
        if (skill == null || skill.getSkill() != expectedSkill) return null;

        return (D) skill.getData();
    }

    static void markSkillDataDirty(LivingEntity caster, Identifier skillId) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(caster);
        // Nothing is marked when the caster has no origin source or does not hold the skill.
        if (source == null || !AscensionOriginSourceHelper.hasSkill(source, skillId)) return;

        AscensionOriginSourceHelper.markSkillDirty(source, skillId);
    }
}
