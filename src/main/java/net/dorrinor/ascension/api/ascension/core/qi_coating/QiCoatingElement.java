/*
 * Defines one data-driven qi coating element and the codecs that load it. An element has a display
 * name, optional ids for a path and for the coating on each channel, and a sort order. It also has
 * optional effect blocks for body hits and hurts and for external hits, mining, use and kills.
 * Each nested record has a RecordCodecBuilder codec, and records holding lists or maps copy them
 * into immutable ones in a compact constructor. Several records accept a short form, a bare id or
 * number, that their codec widens on decode and writes again on encode when nothing else is set.
 */
package net.dorrinor.ascension.api.ascension.core.qi_coating;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveSkillCostDefinition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillCondition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;

public record QiCoatingElement(Component name, Optional<Identifier> path, Optional<Identifier> bodyCoating,
                               Optional<Identifier> externalCoating, int order, Optional<Hook> bodyOnHit,
                               Optional<Hook> bodyOnHurt, Optional<Hook> externalOnHit, Optional<Mining> externalOnMine,
                               Optional<Use> externalOnUse,
                               Optional<Kill> externalOnKill) {
    /**
     * Only name is required. A missing order decodes as 0 and a missing effect block as an empty
     * Optional, so an object holding just a name is a valid element.
     */
    public static final Codec<QiCoatingElement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("name").forGetter(QiCoatingElement::name),
            Identifier.CODEC.optionalFieldOf("path").forGetter(QiCoatingElement::path),
            Identifier.CODEC.optionalFieldOf("body_coating").forGetter(QiCoatingElement::bodyCoating),
            Identifier.CODEC.optionalFieldOf("external_coating").forGetter(QiCoatingElement::externalCoating),
            Codec.INT.optionalFieldOf("order", 0).forGetter(QiCoatingElement::order),
            Hook.CODEC.optionalFieldOf("body_on_hit").forGetter(QiCoatingElement::bodyOnHit),
            Hook.CODEC.optionalFieldOf("body_on_hurt").forGetter(QiCoatingElement::bodyOnHurt),
            Hook.CODEC.optionalFieldOf("external_on_hit").forGetter(QiCoatingElement::externalOnHit),
            Mining.CODEC.optionalFieldOf("external_on_mine").forGetter(QiCoatingElement::externalOnMine),
            Use.CODEC.optionalFieldOf("external_on_use").forGetter(QiCoatingElement::externalOnUse),
            Kill.CODEC.optionalFieldOf("external_on_kill").forGetter(QiCoatingElement::externalOnKill)
    ).apply(instance, QiCoatingElement::new));

    /**
     * Looks the id up in the qi coating element registry reached through the given registry
     * access, delegating to CoreRegistries.safeAccess.
     */
    public static QiCoatingElement byId(Identifier id, RegistryAccess access) {
        return CoreRegistries.safeAccess(CoreRegistries.QI_COATING_ELEMENT_REGISTRY, id, access);
    }

    /**
     * Only BODY picks bodyCoating; any other channel value falls through to externalCoating.
     */
    public Optional<Identifier> coating(QiCoatingChannel channel) {
        return channel == QiCoatingChannel.BODY ? bodyCoating : externalCoating;
    }

    /**
     * A triggered effect made of a cooldown, costs, conditions and actions. Only actions is
     * required. Cooldown must lie in 0..72000 or decoding fails, and cost and conditions default
     * to empty lists.
     */
    public record Hook(int cooldown, List<ActiveSkillCostDefinition> costs, List<SkillCondition> conditions,
                       List<SkillAction> actions) {
        public static final Codec<Hook> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, 72000).optionalFieldOf("cooldown", 0).forGetter(Hook::cooldown),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost", List.of()).forGetter(Hook::costs),
                SkillCondition.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(Hook::conditions),
                SkillAction.CODEC.listOf().fieldOf("actions").forGetter(Hook::actions)
        ).apply(instance, Hook::new));

        /**
         * List.copyOf makes each list immutable and throws NullPointerException on null elements,
         * so hook contents cannot change after construction.
         */
        public Hook {
            costs = List.copyOf(costs);
            conditions = List.copyOf(conditions);
            actions = List.copyOf(actions);
        }
    }

    public record Mining(List<ActiveSkillCostDefinition> costs, boolean smelt, Map<Item, Conversion> convert,
                         boolean toInventory, List<Speed> speed, int fortune, Optional<HolderSet<Block>> silkTouch,
                         boolean airborne, boolean underwater) {
        /**
         * Every field has a default (false, 0 or empty), so an empty object decodes. convert maps
         * a mined item id to a Conversion. speed uses a compact list codec, so a single Speed
         * object is read as a one-entry list. fortune is bounded to 0..10, and silk_touch takes a
         * block tag or a list of block ids.
         */
        public static final Codec<Mining> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost", List.of()).forGetter(Mining::costs),
                Codec.BOOL.optionalFieldOf("smelt", false).forGetter(Mining::smelt),
                Codec.unboundedMap(BuiltInRegistries.ITEM.byNameCodec(), Conversion.CODEC)
                        .optionalFieldOf("convert", Map.of()).forGetter(Mining::convert),
                Codec.BOOL.optionalFieldOf("to_inventory", false).forGetter(Mining::toInventory),
                ExtraCodecs.compactListCodec(Speed.CODEC).optionalFieldOf("speed", List.of()).forGetter(Mining::speed),
                Codec.intRange(0, 10).optionalFieldOf("fortune", 0).forGetter(Mining::fortune),
                RegistryCodecs.homogeneousList(Registries.BLOCK).optionalFieldOf("silk_touch").forGetter(Mining::silkTouch),
                Codec.BOOL.optionalFieldOf("airborne", false).forGetter(Mining::airborne),
                Codec.BOOL.optionalFieldOf("underwater", false).forGetter(Mining::underwater)
        ).apply(instance, Mining::new));

        /**
         * Map.copyOf also rejects null keys and values, and like List.copyOf gives an immutable
         * copy.
         */
        public Mining {
            costs = List.copyOf(costs);
            convert = Map.copyOf(convert);
            speed = List.copyOf(speed);
        }
    }

    /**
     * Item to convert into, with costs that may be absent.
     */
    public record Conversion(Item item, Optional<List<ActiveSkillCostDefinition>> costs) {
        private static final Codec<Conversion> FULL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(Conversion::item),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost").forGetter(Conversion::costs)
        ).apply(instance, Conversion::new));
        /**
         * Decoding tries a bare item id first, which becomes a Conversion with empty costs; an
         * object with item and cost falls through to FULL_CODEC. Encoding writes the bare id
         * whenever costs is empty, so the short form round-trips unchanged.
         */
        public static final Codec<Conversion> CODEC = Codec.either(BuiltInRegistries.ITEM.byNameCodec(), FULL_CODEC)
                .xmap(either -> either.map(item -> new Conversion(item, Optional.empty()), Function.identity()),
                        conversion -> conversion.costs().isEmpty() ? Either.left(conversion.item()) : Either.right(conversion));
    }

    /**
     * Speed rule: the blocks it covers, a required multiplier bounded to 0..100, and an optional
     * tool set.
     */
    public record Speed(HolderSet<Block> blocks, float multiplier, Optional<HolderSet<Item>> tools) {
        public static final Codec<Speed> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                RegistryCodecs.homogeneousList(Registries.BLOCK).fieldOf("blocks").forGetter(Speed::blocks),
                Codec.floatRange(0.0f, 100.0f).fieldOf("multiplier").forGetter(Speed::multiplier),
                RegistryCodecs.homogeneousList(Registries.ITEM).optionalFieldOf("tools").forGetter(Speed::tools)
        ).apply(instance, Speed::new));
    }

    /**
     * till and flatten are optional areas. transform maps a source block to a Transform, and
     * bonemeal defaults to false.
     */
    public record Use(List<ActiveSkillCostDefinition> costs, Optional<Area> till, Optional<Area> flatten,
                      boolean bonemeal, Map<Block, Transform> transform) {
        public static final Codec<Use> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost", List.of()).forGetter(Use::costs),
                Area.CODEC.optionalFieldOf("till").forGetter(Use::till),
                Area.CODEC.optionalFieldOf("flatten").forGetter(Use::flatten),
                Codec.BOOL.optionalFieldOf("bonemeal", false).forGetter(Use::bonemeal),
                Codec.unboundedMap(BuiltInRegistries.BLOCK.byNameCodec(), Transform.CODEC)
                        .optionalFieldOf("transform", Map.of()).forGetter(Use::transform)
        ).apply(instance, Use::new));

        /**
         * Only costs and transform need copying; the Optional areas are immutable records kept as
         * given.
         */
        public Use {
            costs = List.copyOf(costs);
            transform = Map.copyOf(transform);
        }
    }

    /**
     * Area effect: a scaled radius, charge ticks bounded to 0..1200 with default 0, and optional
     * costs.
     */
    public record Area(ScaledValue radius, int chargeTicks, Optional<List<ActiveSkillCostDefinition>> costs) {
        private static final Codec<Area> FULL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ScaledValue.COMPACT_CODEC.fieldOf("radius").forGetter(Area::radius),
                Codec.intRange(0, 1200).optionalFieldOf("charge_ticks", 0).forGetter(Area::chargeTicks),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost").forGetter(Area::costs)
        ).apply(instance, Area::new));
        /**
         * A bare number is read as a constant radius; for example, 3.0 becomes Area(constant 3.0,
         * 0, empty). On encode the number form is used only when charge ticks are 0, costs are
         * absent and the radius has no scaling terms. Otherwise the full object is written so no
         * setting is lost.
         */
        public static final Codec<Area> CODEC = Codec.either(Codec.DOUBLE, FULL_CODEC)
                .xmap(either -> either.map(radius -> new Area(ScaledValue.constant(radius), 0, Optional.empty()), Function.identity()),
                        area -> area.chargeTicks() == 0 && area.costs().isEmpty() && area.radius().terms().isEmpty()
                                ? Either.left(area.radius().base())
                                : Either.right(area));

        /**
         * True when the radius has any scaling terms or a positive base; a constant radius of 0 or
         * less yields false.
         */
        public boolean reaches() {
            return !radius.terms().isEmpty() || radius.base() > 0;
        }
    }

    /**
     * Replacement block for a use transform, with costs that may be absent.
     */
    public record Transform(Block block, Optional<List<ActiveSkillCostDefinition>> costs) {
        private static final Codec<Transform> FULL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(Transform::block),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost").forGetter(Transform::costs)
        ).apply(instance, Transform::new));
        /**
         * Same short form as Conversion: a bare block id decodes with empty costs and is written
         * back as a bare id whenever costs is empty.
         */
        public static final Codec<Transform> CODEC = Codec.either(BuiltInRegistries.BLOCK.byNameCodec(), FULL_CODEC)
                .xmap(either -> either.map(block -> new Transform(block, Optional.empty()), Function.identity()),
                        transform -> transform.costs().isEmpty() ? Either.left(transform.block()) : Either.right(transform));
    }

    /**
     * Kill options; costs default to an empty list and toInventory to false.
     */
    public record Kill(List<ActiveSkillCostDefinition> costs, boolean toInventory) {
        public static final Codec<Kill> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost", List.of()).forGetter(Kill::costs),
                Codec.BOOL.optionalFieldOf("to_inventory", false).forGetter(Kill::toInventory)
        ).apply(instance, Kill::new));

        public Kill {
            costs = List.copyOf(costs);
        }
    }
}
