/*
 * Declares a datapack-defined predicate over a skill action context, encoded polymorphically by
 * its registered type.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable;

import com.mojang.serialization.Codec;

import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;

public interface SkillCondition {

    /**
     * The codec reads the type's registry name first, then hands the remaining fields to that
     * type's own codec.
     */
    Codec<SkillCondition> CODEC = TypeRegistries.SKILL_CONDITION_TYPE_REGISTRY.byNameCodec()
            .dispatch(SkillCondition::getType, CodecType::codec);

    CodecType<SkillCondition> getType();

    boolean test(SkillActionContext ctx);
}
