/*
 * A castable skill built from data, with no per-skill or per-cast state. tryCast checks the
 * cooldown, then the conditions, then whether the costs can be paid, without paying anything.
 * startCast pays on the server and then either runs the actions once and completes, or enters
 * CHANNELING. tickCast ends a channel or runs the actions every interval ticks. endCast puts the
 * skill on cooldown when the cast completed.
 */
package net.dorrinor.ascension.impl.core.skill.castable;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveCastDefinition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveCastVisualState;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveSkillCostDefinition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastableSkill;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastingSkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.EquipSkillData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillCondition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastResult;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastStatus;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.impl.datapack.skill.AscensionSkillTypes;
import net.dorrinor.zenithlib.common.ZenithAttachments;
import net.dorrinor.zenithlib.cooldown.EntityCooldownHandler;

import org.jspecify.annotations.Nullable;

/**
 * A data-driven castable skill: when its conditions pass and its costs are paid it runs its actions,
 * once for an instant cast or every interval ticks of a channelled one (see ActiveCastDefinition).
 */
public final class ActiveSkill implements CastableSkill<ActiveSkill.Data, ActiveSkill.Cast, EquipSkillData.Empty> {
    /**
     * The phase a channelled cast stays in while it runs.
     */
    public static final Identifier CHANNELING = AscensionCraft.prefix("channeling");

    /**
     * Data and Cast have no fields, so one shared handler of each kind serves every ActiveSkill.
     */
    private static final SerializerHandler<Data> SERIALIZER_HANDLER = new DataSerializerHandler();
    private static final SyncHandler<Data> SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();
    private static final SyncHandler<Cast> CAST_SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();

    /**
     * Only "name" and "actions" are required. The description defaults to empty text, "cast" to
     * ActiveCastDefinition.DEFAULT and "conditions" to an empty list.
     */
    public static final MapCodec<ActiveSkill> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("name").forGetter(ActiveSkill::getName),
            ComponentSerialization.CODEC.optionalFieldOf("description", Component.empty()).forGetter(ActiveSkill::getDescription),
            ActiveCastDefinition.CODEC.optionalFieldOf("cast", ActiveCastDefinition.DEFAULT).forGetter(ActiveSkill::cast),
            SkillCondition.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(ActiveSkill::conditions),
            SkillAction.CODEC.listOf().fieldOf("actions").forGetter(ActiveSkill::actions)
    ).apply(instance, ActiveSkill::new));

    private final Component name;
    private final Component description;
    private final ActiveCastDefinition cast;
    private final List<SkillCondition> conditions;
    private final List<SkillAction> actions;

    public ActiveSkill(Component name, Component description, ActiveCastDefinition cast,
                       List<SkillCondition> conditions, List<SkillAction> actions) {
        this.name = name;
        this.description = description;
        this.cast = cast;
        // List.copyOf stores unmodifiable copies, so later changes to the caller's lists do not
        // reach the skill, and null elements are rejected.
        this.conditions = List.copyOf(conditions);
        this.actions = List.copyOf(actions);
    }

    public ActiveCastDefinition cast() {return cast;}
    public List<SkillCondition> conditions() {return conditions;}
    public List<SkillAction> actions() {return actions;}

    /**
     * Only mobs report a target. Players and other entities cast with a null target.
     */
    private static @Nullable LivingEntity target(LivingEntity caster) {
        return caster instanceof Mob mob ? mob.getTarget() : null;
    }

    /**
     * Built fresh on each call, so it carries the phase tick count of that moment.
     */
    private SkillActionContext context(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        LivingEntity caster = instance.getCaster();
        return new SkillActionContext(caster.level(), caster, instance.getSkillId(), target(caster), instance,
                instance.getPhaseTicks(), Map.of());
    }

    /**
     * The same caster, skill and target as the action context, plus the caster's OriginSource that
     * the costs are measured against.
     */
    private static ScaledValue.Context valueContext(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        LivingEntity caster = instance.getCaster();
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(caster);
        return new ScaledValue.Context(source, instance.getSkillId(), caster, target(caster), 0, Map.of());
    }

    @Override
    public CastResult tryCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        LivingEntity caster = instance.getCaster();
        EntityCooldownHandler cooldownHandler = caster.getData(ZenithAttachments.COOLDOWN_HANDLER);
        if (cooldownHandler.isOnCooldown(instance.getSkillId())) {
            // The cooldown is stored in ticks and shown in seconds: 30 ticks shows as "1.5s".
            return CastResult.fail(Component.literal("On Cooldown (" + cooldownHandler.getCooldown(instance.getSkillId()) / 20.0 + "s)"));
        }
        // The checks run in order and the first failure is returned. A skill on cooldown never
        // evaluates its conditions or costs.
        SkillActionContext context = context(instance);
        for (SkillCondition condition : conditions) {
            if (!condition.test(context)) return CastResult.fail(Component.translatable("ascension.skill.fail.conditions"));
        }
        ScaledValue.Context valueContext = valueContext(instance);
        for (ActiveSkillCostDefinition cost : cast.costs()) {
            // canPay only checks; payment happens later in startCast. A cost that becomes
            // unaffordable between the two cancels the cast there.
            if (!cost.canPay(caster, instance.getSkillId(), context.target(), valueContext, Map.of())) {
                return CastResult.fail(Component.translatable("ascension.skill.fail.cost"));
            }
        }
        return CastResult.success();
    }

    @Override
    public void startCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        LivingEntity caster = instance.getCaster();
        boolean server = !caster.level().isClientSide();
        // Costs are taken by the server only; a client predicting its own cast just runs along.
        if (server && !ActiveSkillCostDefinition.payAll(cast.costs(), caster, instance.getSkillId(), target(caster),
                valueContext(instance), Map.of())) {
            instance.end(CastStatus.Reason.CANCELLED);
            return;
        }
        if (cast.mode() == ActiveCastDefinition.Mode.INSTANT) {
            // An instant cast runs its actions on the server and completes within this same call.
            // The client only ends its copy.
            if (server) runActions(instance);
            instance.end(CastStatus.Reason.COMPLETED);
            return;
        }
        // Channelled casts are handed over to tickCast from here.
        instance.setPhase(CHANNELING);
    }

    @Override
    public void tickCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        // An instant cast that still gets ticked is just closed out.
        if (cast.mode() == ActiveCastDefinition.Mode.INSTANT) {
            instance.end(CastStatus.Reason.COMPLETED);
        } else if (!instance.isPhase(CHANNELING)) {
            // The phase changed away from CHANNELING outside this class, so the cast is ended as
            // no longer valid.
            instance.end(CastStatus.Reason.INVALIDATED);
        } else if (!instance.isInputHeld()) {
            // Letting go of the cast input is the normal end of a channel.
            instance.end(CastStatus.Reason.COMPLETED);
        } else if (cast.maxTicks() > 0 && instance.getPhaseTicks() >= cast.maxTicks()) {
            // A maxTicks of zero or less means no limit. With 100, the channel completes when the
            // phase tick count reaches 100. Because this check comes before the action branch,
            // that tick runs no actions.
            instance.end(CastStatus.Reason.COMPLETED);
        } else if (instance.getPhaseTicks() % cast.interval() == 0 && !instance.getCaster().level().isClientSide()) {
            // Actions run, on the server only, when the phase tick count is a multiple of
            // interval: for an interval of 5 that is every fifth tick.
            runActions(instance);
        }
    }

    private void runActions(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        // Every action shares one context and runs in list order.
        SkillActionContext context = context(instance);
        for (SkillAction action : actions) action.apply(context);
    }

    @Override
    public void endCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        LivingEntity caster = instance.getCaster();
        // The cooldown starts when a cast completes, on the server.
        if (caster.level().isClientSide() || !instance.getStatus().isCompleted() || cast.cooldown() <= 0) return;
        EntityCooldownHandler cooldownHandler = caster.getData(ZenithAttachments.COOLDOWN_HANDLER);
        // The cooldown length is in ticks, and it is what tryCast later reports and refuses on.
        cooldownHandler.addCooldown(instance.getSkillId(), cast.cooldown());
    }

    @Override
    public @Nullable ActiveCastVisualState visualState(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        // No visual state outside a channel, so instant casts show nothing.
        if (!instance.isPhase(CHANNELING)) return null;
        // The fraction of maxTicks used, capped at 1: 50 of 200 ticks gives 0.25. An unlimited
        // channel always reports 0.
        double progress = cast.maxTicks() > 0 ? Math.min(1.0, (double) instance.getPhaseTicks() / cast.maxTicks()) : 0.0;
        return new ActiveCastVisualState(instance.getSkillId(), 0, progress);
    }

    @Override
    public SkillType getType() {
        return AscensionSkillTypes.ACTIVE_SKILL_TYPE.get();
    }

    @Override
    public Component getName() {
        return name;
    }

    @Override
    public Component getDescription() {
        return description;
    }

    /**
     * Holding the skill changes nothing on the source or entity. All of its effects come from
     * casting.
     */
    @Override
    public void onAdded(OriginSource originSource, SkillInstance<Data> skillInstance) {
    }

    @Override
    public void onRemoved(OriginSource originSource, SkillInstance<Data> skillInstance) {
    }

    @Override
    public void applyToEntity(LivingEntity target, SkillInstance<Data> skillInstance) {
    }

    @Override
    public void removeFromEntity(LivingEntity target, SkillInstance<Data> skillInstance) {
    }

    /**
     * Both per-skill data and cast data are empty markers, made fresh for each use.
     */
    @Override
    public Data newData(RegistryAccess access) {
        return new Data();
    }

    @Override
    public SerializerHandler<Data> serializerHandler() {
        return SERIALIZER_HANDLER;
    }

    @Override
    public SyncHandler<Data> syncHandler() {
        return SYNC_HANDLER;
    }

    @Override
    public EquipSkillData.Empty newEquipData(RegistryAccess access) {
        return EquipSkillData.Empty.INSTANCE;
    }

    @Override
    public SerializerHandler<EquipSkillData.Empty> equipSerializerHandler() {
        return EquipSkillData.Empty.SERIALIZER_HANDLER;
    }

    @Override
    public SyncHandler<EquipSkillData.Empty> equipSyncHandler() {
        return EquipSkillData.Empty.SYNC_HANDLER;
    }

    @Override
    public Cast newCastData(RegistryAccess access) {
        return new Cast();
    }

    @Override
    public SyncHandler<Cast> castSyncHandler() {
        return CAST_SYNC_HANDLER;
    }

    public static final class Data implements SkillData {
    }

    public static final class Cast implements CastData {
    }

    /**
     * Writes nothing and reads back a new empty Data, since there is no state to keep.
     */
    private static final class DataSerializerHandler implements SerializerHandler<Data> {
        @Override
        public Data read(ValueInput input, RegistryAccess access) {
            return new Data();
        }

        @Override
        public void write(Data writable, ValueOutput output, RegistryAccess access) {
        }
    }
}
