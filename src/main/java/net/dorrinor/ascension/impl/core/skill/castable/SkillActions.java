/*
 * Registers the mod's skill action types and defines the records they decode to. Each name is
 * bound to a codec in a DeferredRegister under the "ascension" namespace. getType on each record
 * resolves its holder, so register must have been attached to the mod event bus before any
 * action's type is asked for. Every action here acts on the caster, and apply hands the real work
 * to a service.
 */
package net.dorrinor.ascension.impl.core.skill.castable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.ActionSubject;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkillService;

/**
 * The mod's skill actions, registered by "type" name, e.g. {"type": "ascension:toggle_passive",
 * "skill": "ascension:passive/qi_coating"}.
 */
public final class SkillActions {

    /**
     * Entries land in the skill action type registry with the "ascension" namespace, so
     * "toggle_passive" is referenced in data as "ascension:toggle_passive".
     */
    public static final DeferredRegister<CodecType<SkillAction>> ACTION_TYPES =
            DeferredRegister.create(TypeRegistries.SKILL_ACTION_TYPE_REGISTRY, "ascension");

    /**
     * Each holder pairs a data name with a record's codec. The names here are the "type" values
     * data files use.
     */
    public static final DeferredHolder<CodecType<SkillAction>, CodecType<SkillAction>> TOGGLE_PASSIVE =
            ACTION_TYPES.register("toggle_passive", () -> new CodecType<>(TogglePassive.CODEC));
    public static final DeferredHolder<CodecType<SkillAction>, CodecType<SkillAction>> QI_COATING_VISUAL =
            ACTION_TYPES.register("qi_coating_visual", () -> new CodecType<>(QiCoatingVisual.CODEC));
    public static final DeferredHolder<CodecType<SkillAction>, CodecType<SkillAction>> VOID_POCKET =
            ACTION_TYPES.register("void_pocket", () -> new CodecType<>(VoidPocket.CODEC));
    public static final DeferredHolder<CodecType<SkillAction>, CodecType<SkillAction>> SWORD_CONTROL =
            ACTION_TYPES.register("sword_control", () -> new CodecType<>(SwordControl.CODEC));
    public static final DeferredHolder<CodecType<SkillAction>, CodecType<SkillAction>> INNER_WORLD =
            ACTION_TYPES.register("inner_world", () -> new CodecType<>(InnerWorldTravel.CODEC));

    private SkillActions() {}

    /**
     * Has to be called with the mod event bus during setup; the holders only resolve after the
     * register has run on that bus.
     */
    public static void register(IEventBus bus) {
        ACTION_TYPES.register(bus);
    }

    /**
     * Switches the caster's toggleable passive on or off.
     */
    public record TogglePassive(Identifier skill) implements SkillAction {
        public static final MapCodec<TogglePassive> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Identifier.CODEC.fieldOf("skill").forGetter(TogglePassive::skill)
        ).apply(instance, TogglePassive::new));

        @Override
        public CodecType<SkillAction> getType() {
            return TOGGLE_PASSIVE.get();
        }

        @Override
        public ActionSubject subject() {
            return ActionSubject.CASTER;
        }

        @Override
        public void apply(SkillActionContext ctx) {
            // Called from ActiveSkill.runActions, which only runs on the server.
            PassiveSkillService.setEnabled(ctx.caster(), skill, null);
        }
    }

    /**
     * Lays the caster's chosen qi coating element on a channel; the passive that ran it clears the
     * channel when it is switched off.
     */
    public record QiCoatingVisual(QiCoatingChannel channel) implements SkillAction {
        public static final MapCodec<QiCoatingVisual> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                QiCoatingChannel.CODEC.fieldOf("channel").forGetter(QiCoatingVisual::channel)
        ).apply(instance, QiCoatingVisual::new));

        @Override
        public CodecType<SkillAction> getType() {
            return QI_COATING_VISUAL.get();
        }

        @Override
        public ActionSubject subject() {
            return ActionSubject.CASTER;
        }

        @Override
        public void apply(SkillActionContext ctx) {
            // Gets the whole context so the service can read the caster, the skill and the
            // instance itself.
            QiCoatingSelectionService.show(ctx, channel);
        }
    }

    /**
     * Opens a rift to the caster's ender chest {@code distance} ahead; see VoidPocketService.
     */
    public record VoidPocket(double distance, double heightOffset, float radius, int openDelayTicks, int idleSeconds,
                             int maxSeconds, double maxReach) implements SkillAction {
        /**
         * The ranges are enforced at decode time, so a radius of 20 or a negative delay fails to
         * load. distance, height_offset and max_reach are unbounded doubles. The defaults give a
         * 20-tick open delay, a 3-second idle limit and a 10-second overall limit.
         */
        public static final MapCodec<VoidPocket> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.optionalFieldOf("distance", 2.0).forGetter(VoidPocket::distance),
                Codec.DOUBLE.optionalFieldOf("height_offset", 0.0).forGetter(VoidPocket::heightOffset),
                Codec.floatRange(0.1f, 16.0f).optionalFieldOf("radius", 1.0f).forGetter(VoidPocket::radius),
                Codec.intRange(0, 1200).optionalFieldOf("open_delay_ticks", 20).forGetter(VoidPocket::openDelayTicks),
                Codec.intRange(0, 3600).optionalFieldOf("idle_seconds", 3).forGetter(VoidPocket::idleSeconds),
                Codec.intRange(0, 3600).optionalFieldOf("max_seconds", 10).forGetter(VoidPocket::maxSeconds),
                Codec.DOUBLE.optionalFieldOf("max_reach", 5.0).forGetter(VoidPocket::maxReach)
        ).apply(instance, VoidPocket::new));

        @Override
        public CodecType<SkillAction> getType() {
            return VOID_POCKET.get();
        }

        @Override
        public ActionSubject subject() {
            return ActionSubject.CASTER;
        }

        @Override
        public void apply(SkillActionContext ctx) {
            // Passes the record itself so the service reads every setting from one place.
            VoidPocketService.open(ctx, this);
        }
    }

    /**
     * Takes the caster into their inner world, leaving a ghost where they stood, or back out when
     * they are inside it.
     */
    public record InnerWorldTravel() implements SkillAction {
        /**
         * A unit codec, so the data only needs {"type": "ascension:inner_world"}.
         */
        public static final MapCodec<InnerWorldTravel> CODEC = MapCodec.unit(InnerWorldTravel::new);

        @Override
        public CodecType<SkillAction> getType() {
            return INNER_WORLD.get();
        }

        @Override
        public ActionSubject subject() {
            return ActionSubject.CASTER;
        }

        @Override
        public void apply(SkillActionContext ctx) {
            // Only server players travel. Mobs, and any call with a client-side player, do
            // nothing.
            if (ctx.caster() instanceof net.minecraft.server.level.ServerPlayer player) {
                net.dorrinor.ascension.impl.core.innerworld.InnerWorld.travel(player);
            }
        }
    }

    /**
     * Flies and steers the caster's held sword (or both, for two swords) {@code distance} ahead;
     * run every tick of a channelled sword control cast.
     */
    public record SwordControl(double distance, int swords, double precision, double twinGap) implements SkillAction {
        /**
         * swords is limited to 1 or 2, defaulting to 1. distance defaults to 4.0, precision to 1.0
         * and twin_gap to 2.0.
         */
        public static final MapCodec<SwordControl> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.optionalFieldOf("distance", 4.0).forGetter(SwordControl::distance),
                Codec.intRange(1, 2).optionalFieldOf("swords", 1).forGetter(SwordControl::swords),
                Codec.DOUBLE.optionalFieldOf("precision", 1.0).forGetter(SwordControl::precision),
                Codec.DOUBLE.optionalFieldOf("twin_gap", 2.0).forGetter(SwordControl::twinGap)
        ).apply(instance, SwordControl::new));

        @Override
        public CodecType<SkillAction> getType() {
            return SWORD_CONTROL.get();
        }

        @Override
        public ActionSubject subject() {
            return ActionSubject.CASTER;
        }

        @Override
        public void apply(SkillActionContext ctx) {
            // Each call is a single pulse. In a channel with an interval of 1 that is once per
            // server tick.
            SwordControlService.pulse(ctx.caster(), distance, swords, precision, twinGap);
        }
    }
}
