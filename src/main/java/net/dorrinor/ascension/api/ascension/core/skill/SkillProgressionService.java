/*
 * Finds a skill on a source through AscensionOriginSourceHelper and works with its progression
 * only when the skill's data is ProgressingSkillData. Caps come from PassiveSkill, and other skill
 * kinds have no upper limit. A change marks the skill dirty so that it syncs.
 */
package net.dorrinor.ascension.api.ascension.core.skill;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkill;

import org.jspecify.annotations.Nullable;

/**
 * Reads and sets the progression of the skills a source holds.
 */
public final class SkillProgressionService {

    private SkillProgressionService() {}

    /**
     * Sets the trained level of a held progressing skill, kept within 0 and the skill's maximum,
     * and marks the skill for sync. False when the skill is not held or does not progress.
     */
    public static boolean setTrainedProgression(@Nullable OriginSource source, Identifier skillId, int progression) {
        SkillInstance<?> instance = AscensionOriginSourceHelper.getSkill(source, skillId);
        // Fails, changing nothing, when the skill is not held or its data does not progress.
        if (instance == null || !(instance.getData() instanceof ProgressingSkillData data)) return false;
        int value = Math.max(0, progression);
        // Only passive skills have a maximum; for other skills the value is bounded only below, by
        // 0.
        if (instance.getSkill() instanceof PassiveSkill passive) value = Math.min(value, passive.getMaximumProgression());
        data.getSkillProgression().setTrainedProgression(value);
        // Marks the skill for sync only after the new level is stored.
        AscensionOriginSourceHelper.markSkillDirty(source, skillId);
        return true;
    }

    /**
     * The progression of a held progressing skill, or null.
     */
    public static @Nullable SkillProgressionSnapshot snapshot(@Nullable OriginSource source, Identifier skillId) {
        SkillInstance<?> instance = AscensionOriginSourceHelper.getSkill(source, skillId);
        if (instance == null || !(instance.getData() instanceof ProgressingSkillData data)) return null;
        // Without a PassiveSkill, both caps are Integer.MAX_VALUE, so the effective level equals
        // the trained level.
        int defaultCap = Integer.MAX_VALUE;
        int maximum = Integer.MAX_VALUE;
        if (instance.getSkill() instanceof PassiveSkill passive) {
            defaultCap = passive.getDefaultProgressionCap();
            maximum = passive.getMaximumProgression();
        }
        return data.getSkillProgression().snapshot(defaultCap, maximum);
    }
}
