/*
 * Exposes the absorption cultivation skill as a datapack skill type by returning the codec defined
 * on AbsorptionCultivationSkill, so none of the fields are described here.
 */
package net.dorrinor.ascension.impl.datapack.skill.cultivation;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.impl.core.skill.cultivation.AbsorptionCultivationSkill;

public final class AbsorptionCultivationSkillType extends SkillType {
    @Override
    public MapCodec<? extends Skill<?>> codec() {
        return AbsorptionCultivationSkill.CODEC;
    }
}
