/*
 * Builds the datapack codec for concealment skills. It decodes the shared toggleable passive-skill
 * fields, rejects any entry that is not toggleable, and then adds an optional identity and
 * priority to build a ConcealmentSkill. codec() returns that one static codec.
 */
package net.dorrinor.ascension.impl.datapack.skill.concealment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.impl.core.skill.concealment.ConcealmentSkill;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkill;
import net.dorrinor.ascension.impl.datapack.skill.passive.PassiveSkillType;

public final class ConcealmentSkillType extends SkillType {
    /**
     * The check runs only on decode: an entry whose decoded passive is not toggleable gives an
     * error instead of a skill. Encoding passes the value through unchanged with
     * DataResult::success.
     */
    private static final MapCodec<PassiveSkill> BASE_CODEC = PassiveSkillType.toggleableDefaultCodec()
            .flatXmap(passive -> passive.isToggleable()
                            ? DataResult.success(passive)
                            : DataResult.error(() -> "Concealment skills must be toggleable"),
                    DataResult::success);

    /**
     * The getter passes the skill itself as its passive base. If identity is absent it decodes to
     * Identity.EMPTY, and if priority is absent it decodes to 0.
     */
    private static final MapCodec<ConcealmentSkill> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BASE_CODEC.forGetter(skill -> skill),
            ConcealmentSkill.Identity.CODEC.optionalFieldOf("identity",
                            ConcealmentSkill.Identity.EMPTY)
                    .forGetter(ConcealmentSkill::identity),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(ConcealmentSkill::priority)
    ).apply(instance, ConcealmentSkill::new));

    @Override
    public MapCodec<? extends Skill<?>> codec() {
        return CODEC;
    }
}
