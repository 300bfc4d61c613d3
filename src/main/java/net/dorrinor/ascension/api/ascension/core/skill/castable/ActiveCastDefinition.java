/*
 * Describes how an active skill is cast: its mode, channel timing, cooldown, costs and optional
 * animation. CODEC reads it from data, and DEFAULT gives the same values the codec uses for
 * missing fields.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/**
 * How an active skill is cast. An instant cast runs its actions once when it starts; a channelled
 * cast runs them every {@code interval} ticks while the cast input is held, up to {@code max_ticks}
 * (0 for no limit). Costs are paid when the cast starts and the cooldown (in ticks) begins when it
 * ends. Every field is optional.
 */
public record ActiveCastDefinition(Mode mode, int interval, int maxTicks, int cooldown,
                                   List<ActiveSkillCostDefinition> costs, Optional<CastAnimation> animation) {

    /**
     * Matches CODEC's defaults: instant, interval 1, no tick limit, no cooldown, no costs and no
     * animation.
     */
    public static final ActiveCastDefinition DEFAULT = new ActiveCastDefinition(Mode.INSTANT, 1, 0, 0, List.of(), Optional.empty());

    /**
     * Values out of range fail decoding: interval must be 1 to 72000, and max_ticks and cooldown 0
     * to 72000. The cost list is read from the key "cost".
     */
    public static final Codec<ActiveCastDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Mode.CODEC.optionalFieldOf("mode", Mode.INSTANT).forGetter(ActiveCastDefinition::mode),
            Codec.intRange(1, 72000).optionalFieldOf("interval", 1).forGetter(ActiveCastDefinition::interval),
            Codec.intRange(0, 72000).optionalFieldOf("max_ticks", 0).forGetter(ActiveCastDefinition::maxTicks),
            Codec.intRange(0, 72000).optionalFieldOf("cooldown", 0).forGetter(ActiveCastDefinition::cooldown),
            ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost", List.of()).forGetter(ActiveCastDefinition::costs),
            CastAnimation.CODEC.optionalFieldOf("animation").forGetter(ActiveCastDefinition::animation)
    ).apply(instance, ActiveCastDefinition::new));

    public ActiveCastDefinition {
        // Copies the cost list so that it cannot change after construction; List.copyOf throws on
        // a null list.
        costs = List.copyOf(costs);
    }

    public enum Mode implements StringRepresentable {
        INSTANT("instant"),
        CHANNEL("channel");

        /**
         * Reads and writes each mode by its serialized name, "instant" or "channel".
         */
        public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
