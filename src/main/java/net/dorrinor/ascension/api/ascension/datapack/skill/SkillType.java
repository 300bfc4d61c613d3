/*
 * Base of every skill type: a registered subclass returns the map codec that reads and writes
 * skills of that type.
 */
package net.dorrinor.ascension.api.ascension.datapack.skill;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.skill.Skill;

/**
 * The type of a datapack skill, naming the codec its "type" field dispatches to.
 */
public abstract class SkillType {
    public abstract MapCodec<? extends Skill<?>> codec();
}
