/*
 * Defines the concealment passive, a toggleable passive that carries a disguise identity and an
 * int priority; ConcealmentService reads both when it rewrites death messages.
 */
package net.dorrinor.ascension.impl.core.skill.concealment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkill;
import net.dorrinor.ascension.impl.core.skill.passive.ToggleablePassiveSkill;
import net.dorrinor.ascension.impl.datapack.skill.AscensionSkillTypes;

public final class ConcealmentSkill extends ToggleablePassiveSkill {
    private final Identity identity;
    /**
     * When several concealment skills are active, the higher value wins; ties fall to the smaller
     * skill id.
     */
    private final int priority;

    /**
     * Copies every setting of an already built PassiveSkill into the toggleable base and adds the
     * concealment fields on top.
     */
    public ConcealmentSkill(
            PassiveSkill passive, Identity identity, int priority) {
        super(passive.getName(), passive.getDescription(), passive.progressionSettings(),
                passive.modifiers(), passive.triggers(), passive.definitions(),
                passive.isEnabledByDefault(), passive.getUpkeep(), passive.stateGroup(),
                passive.grantedSkills(), passive.enableConditions(), passive.enableActions(),
                passive.disableActions());
        this.identity = identity;
        this.priority = priority;
    }

    @Override
    public SkillType getType() {
        return AscensionSkillTypes.CONCEALMENT_SKILL_TYPE.get();
    }

    public Identity identity() {
        return identity;
    }

    public int priority() {
        return priority;
    }

    /**
     * An identity whose deathMessage is empty, as with EMPTY, is skipped when a death-message
     * disguise is chosen.
     */
    public record Identity(Optional<Component> deathMessage) {
        public static final Identity EMPTY = new Identity(Optional.empty());
        /**
         * Reads an optional death_message text component; a missing field decodes to
         * Optional.empty.
         */
        public static final Codec<Identity> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ComponentSerialization.CODEC.optionalFieldOf("death_message")
                        .forGetter(Identity::deathMessage)
        ).apply(instance, Identity::new));
    }
}
