/*
 * Supplies the datapack codec for golden core forming skills. It decodes the name, description,
 * golden core id, path id, realm and cast time into a GoldenCoreFormingSkill, and encodes by
 * reading them back through its accessors.
 */
package net.dorrinor.ascension.impl.datapack.skill.golden_core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.impl.core.skill.castable.GoldenCoreFormingSkill;

public final class GoldenCoreFormingSkillType extends SkillType {
    @Override
    public MapCodec<? extends Skill<?>> codec() {
        // A new codec is built on every call instead of being cached. Every field except cast_time
        // is required, and an absent cast_time decodes as 0. The six values reach the constructor
        // by position in the order listed, so a change to the group order must match the
        // constructor parameters.
        return RecordCodecBuilder.<GoldenCoreFormingSkill>mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(GoldenCoreFormingSkill::getName),
                ComponentSerialization.CODEC.fieldOf("description").forGetter(GoldenCoreFormingSkill::getDescription),
                Identifier.CODEC.fieldOf("golden_core").forGetter(GoldenCoreFormingSkill::goldenCore),
                Identifier.CODEC.fieldOf("path").forGetter(GoldenCoreFormingSkill::path),
                Realm.CODEC.fieldOf("realm").forGetter(GoldenCoreFormingSkill::realm),
                Codec.INT.optionalFieldOf("cast_time", 0).forGetter(GoldenCoreFormingSkill::castTime)
        ).apply(instance, GoldenCoreFormingSkill::new));
    }
}
