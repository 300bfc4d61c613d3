/*
 * Declares a datapack-defined effect that is applied to a skill action context and aimed at a
 * subject. It is encoded by dispatching on its registered type.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable.action;

import com.mojang.serialization.Codec;

import net.dorrinor.ascension.api.ascension.datapack.CodecType;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;

public interface SkillAction {

    Codec<SkillAction> CODEC = TypeRegistries.SKILL_ACTION_TYPE_REGISTRY.byNameCodec()
            .dispatch(SkillAction::getType, CodecType::codec);

    CodecType<SkillAction> getType();

    ActionSubject subject();

    void apply(SkillActionContext ctx);
}
