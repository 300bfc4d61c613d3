/*
 * Maps the "active" skill type to ActiveSkill's codec, so every field of an active skill is
 * defined on ActiveSkill.
 */
package net.dorrinor.ascension.impl.datapack.skill.active;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.impl.core.skill.castable.ActiveSkill;

/**
 * The "active" skill type; its codec lives on ActiveSkill.
 */
public final class ActiveSkillType extends SkillType {
    @Override
    public MapCodec<? extends Skill<?>> codec() {
        return ActiveSkill.CODEC;
    }
}
