/*
 * Defines a datapack-configured passive skill whose settings are fixed at construction, together
 * with its per-holder state and the codecs for its nested settings. The per-holder state is Data:
 * an enabled flag plus a progression record, saved through the serializer handler and synced
 * through the sync handler. When the skill is added to or removed from an origin source, the
 * listed granted skills are added or removed. When it is applied to or removed from an entity,
 * activate or deactivate runs only if isActive allows it. Those two methods start or stop qi step
 * through QiStepService and run the action lists. Triggers and definitions are read and fired by
 * PassiveTriggerService, and ToggleablePassiveSkill reuses all of this but makes isActive follow
 * the enabled flag.
 */
package net.dorrinor.ascension.impl.core.skill.passive;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.core.skill.ProgressingSkillData;
import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.SkillProgressionData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveSkillCostDefinition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillCondition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.api.ascension.core.skill.passive.PassiveModifier;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingSelectionService;
import net.dorrinor.ascension.impl.core.skill.castable.SkillActions;
import net.dorrinor.ascension.impl.datapack.skill.AscensionSkillTypes;

/**
 * A data-driven passive skill. While active (always, or while switched on for a toggleable one)
 * its modifiers count, its enable actions have run on the holder and its triggers fire. Holding it
 * also grants the listed skills, owned by this skill.
 */
public class PassiveSkill implements Skill<PassiveSkill.Data> {
    /**
     * One shared, stateless handler instance of each kind serves every PassiveSkill and every
     * ToggleablePassiveSkill, because the handlers only touch Data.
     */
    private static final SerializerHandler<Data> SERIALIZER_HANDLER = new DataSerializerHandler();
    private static final SyncHandler<Data> SYNC_HANDLER = new DataSyncHandler();

    private final Component name;
    private final Component description;
    private final ProgressionSettings progressionSettings;
    private final List<PassiveModifier> modifiers;
    private final List<Trigger> triggers;
    /**
     * Named scaled values that PassiveTriggerService.fire resolves into trigger variables each
     * time a trigger is considered, so actions and conditions can read them by id.
     */
    private final Map<Identifier, ScaledValue> definitions;
    /**
     * Seeds Data.enabled in newData. For a plain passive the flag never matters, because isActive
     * ignores it.
     */
    private final boolean enabledByDefault;
    private final Upkeep upkeep;
    /**
     * Used by ToggleablePassiveSkill.onEnabled to switch off the other passives of the same group.
     */
    private final Optional<Identifier> stateGroup;
    private final List<Identifier> grantedSkills;
    /**
     * Checked only by ToggleablePassiveSkill.canEnable, in list order.
     */
    private final List<SkillCondition> enableConditions;
    private final List<SkillAction> enableActions;
    private final List<SkillAction> disableActions;

    public PassiveSkill(Component name, Component description, ProgressionSettings progressionSettings,
                        List<PassiveModifier> modifiers, List<Trigger> triggers, Map<Identifier, ScaledValue> definitions,
                        boolean enabledByDefault, Upkeep upkeep, Optional<Identifier> stateGroup,
                        List<Identifier> grantedSkills, List<SkillCondition> enableConditions,
                        List<SkillAction> enableActions, List<SkillAction> disableActions) {
        this.name = name;
        this.description = description;
        this.progressionSettings = progressionSettings;
        // The copies make every list and map unmodifiable, so the accessors below can hand them
        // out directly. List.copyOf and Map.copyOf throw on null elements, keys or values, so a
        // null entry fails here at construction.
        this.modifiers = List.copyOf(modifiers);
        this.triggers = List.copyOf(triggers);
        this.definitions = Map.copyOf(definitions);
        this.enabledByDefault = enabledByDefault;
        this.upkeep = upkeep;
        this.stateGroup = stateGroup;
        this.grantedSkills = List.copyOf(grantedSkills);
        this.enableConditions = List.copyOf(enableConditions);
        this.enableActions = List.copyOf(enableActions);
        this.disableActions = List.copyOf(disableActions);
    }

    @Override
    public SkillType getType() {
        return AscensionSkillTypes.PASSIVE_SKILL_TYPE.get();
    }

    @Override
    public Component getName() {return name;}

    @Override
    public Component getDescription() {return description;}

    public ProgressionSettings progressionSettings() {return progressionSettings;}
    public List<PassiveModifier> modifiers() {return modifiers;}
    public List<Trigger> triggers() {return triggers;}
    public Map<Identifier, ScaledValue> definitions() {return definitions;}
    public boolean isEnabledByDefault() {return enabledByDefault;}
    public Upkeep getUpkeep() {return upkeep;}
    public Optional<Identifier> stateGroup() {return stateGroup;}
    public List<Identifier> grantedSkills() {return grantedSkills;}
    public List<SkillCondition> enableConditions() {return enableConditions;}
    public List<SkillAction> enableActions() {return enableActions;}
    public List<SkillAction> disableActions() {return disableActions;}

    /**
     * These three read straight through to progressionSettings. When the datapack omits
     * "default_cap", the default cap equals the maximum.
     */
    public Training training() {return progressionSettings.training();}
    public int getDefaultProgressionCap() {return progressionSettings.defaultCap();}
    public int getMaximumProgression() {return progressionSettings.maximum();}

    /**
     * ToggleablePassiveSkill overrides this to return true, which is what makes isActive consult
     * Data.enabled.
     */
    public boolean isToggleable() {
        return false;
    }

    /**
     * A plain passive is always active; a toggleable one only while switched on.
     */
    public boolean isActive(Data data) {
        // A plain passive gives true whatever the flag holds. A toggleable one gives true only
        // while data.enabled is true, e.g. false right after newData when enabledByDefault is
        // false.
        return !isToggleable() || data.enabled;
    }

    @Override
    public void onAdded(OriginSource originSource, SkillInstance<Data> skillInstance) {
        // Each grant records this skill's id as its owner, and onRemoved removes the same list
        // with the same owner id. The two loops must therefore stay in step.
        for (Identifier granted : grantedSkills) {
            AscensionOriginSourceHelper.addSkill(originSource, granted, skillInstance.getSkillId());
        }
    }

    @Override
    public void onRemoved(OriginSource originSource, SkillInstance<Data> skillInstance) {
        for (Identifier granted : grantedSkills) {
            AscensionOriginSourceHelper.removeSkill(originSource, granted, skillInstance.getSkillId());
        }
    }

    @Override
    public void applyToEntity(LivingEntity target, SkillInstance<Data> skillInstance) {
        // For a toggleable passive that is switched off this does nothing; its effects are then
        // applied later through applyEnabledToEntity when it is switched on.
        if (isActive(skillInstance.getData())) activate(target, skillInstance);
    }

    @Override
    public void removeFromEntity(LivingEntity target, SkillInstance<Data> skillInstance) {
        // This mirrors applyToEntity, so deactivate only runs for a passive whose effects activate
        // would have put on.
        if (isActive(skillInstance.getData())) deactivate(target, skillInstance);
    }

    protected SkillActionContext context(LivingEntity entity, SkillInstance<Data> instance) {
        // Builds an action context with no target (the fourth argument, which
        // PassiveTriggerService.run fills with the target) and an empty variable map. Actions run
        // here therefore cannot read DAMAGE or the definitions.
        return new SkillActionContext(entity.level(), entity, instance.getSkillId(), null, null, 0, Map.of());
    }

    /**
     * Puts the passive's effects on the entity: qi step and the enable actions. Server only.
     */
    protected void activate(LivingEntity entity, SkillInstance<Data> instance) {
        // Returning early on the client keeps qi step and the enable actions server-side.
        // deactivate has the same guard, so the two stay symmetric.
        if (entity.level().isClientSide()) return;
        for (PassiveModifier modifier : modifiers) {
            // Only QiStep modifiers act here. Other modifier kinds are left to whatever code reads
            // modifiers().
            if (modifier instanceof PassiveModifiers.QiStep qiStep) QiStepService.enable(entity, qiStep, instance.getSkillId());
        }
        SkillActionContext context = context(entity, instance);
        // Actions run in list order and share a single context.
        for (SkillAction action : enableActions) action.apply(context);
    }

    /**
     * Takes the passive's effects off the entity: qi step, the disable actions, and any coating its
     * enable actions showed. Server only.
     */
    protected void deactivate(LivingEntity entity, SkillInstance<Data> instance) {
        if (entity.level().isClientSide()) return;
        for (PassiveModifier modifier : modifiers) {
            // QiStepService.disable takes no skill id and is called once for each QiStep modifier
            // present.
            if (modifier instanceof PassiveModifiers.QiStep) QiStepService.disable(entity);
        }
        SkillActionContext context = context(entity, instance);
        // Disable actions run first. After them, each QiCoatingVisual among the enable actions has
        // its channel cleared through QiCoatingSelectionService.
        for (SkillAction action : disableActions) action.apply(context);
        for (SkillAction action : enableActions) {
            if (action instanceof SkillActions.QiCoatingVisual(var channel)) QiCoatingSelectionService.clear(context, channel);
        }
    }

    @Override
    public Data newData(RegistryAccess access) {
        // A fresh Data starts with empty progression and takes its enabled flag from the
        // definition.
        Data data = new Data();
        data.enabled = enabledByDefault;
        return data;
    }

    @Override
    public SerializerHandler<Data> serializerHandler() {
        return SERIALIZER_HANDLER;
    }

    @Override
    public SyncHandler<Data> syncHandler() {
        return SYNC_HANDLER;
    }

    /**
     * Whether a toggleable passive is switched on, and how far it is trained.
     */
    public static class Data implements ProgressingSkillData {
        /**
         * Package-private, so ToggleablePassiveSkill and the handlers below can read and set it
         * directly.
         */
        boolean enabled;
        /**
         * Final. read and decode fill this object in place instead of replacing it.
         */
        private final SkillProgressionData progression = new SkillProgressionData();

        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public SkillProgressionData getSkillProgression() {
            return progression;
        }
    }

    private static final class DataSerializerHandler implements SerializerHandler<Data> {
        @Override
        public Data read(ValueInput input, RegistryAccess access) {
            Data data = new Data();
            // A missing "enabled" key reads as false, not as enabledByDefault. A missing
            // "progression" child leaves progression in its initial state.
            data.enabled = input.getBooleanOr("enabled", false);
            input.child("progression").ifPresent(data.progression::read);
            return data;
        }

        @Override
        public void write(Data data, ValueOutput output, RegistryAccess access) {
            // Both keys are always written, and their names must match the ones read above.
            output.putBoolean("enabled", data.enabled);
            data.progression.write(output.child("progression"));
        }
    }

    private static final class DataSyncHandler implements SyncHandler<Data> {
        @Override
        public void encode(Data data, ByteBuf buf, RegistryAccess access) {
            // The wire order is the enabled boolean, then progression. decode must read in exactly
            // this order.
            buf.writeBoolean(data.enabled);
            data.progression.encode(buf);
        }

        @Override
        public void decode(Data existing, ByteBuf buf, RegistryAccess access) {
            // Decoding updates the existing Data in place, so holders of that object see the
            // synced values.
            existing.enabled = buf.readBoolean();
            existing.progression.decode(buf);
        }
    }

    /**
     * The progression levels: the cap reachable by default (the maximum when absent), the maximum,
     * and the training milestones.
     */
    public record ProgressionSettings(int defaultCap, int maximum, Training training) {
        /**
         * Used when no progression settings are given: cap 10, maximum 10, no milestones.
         */
        public static final ProgressionSettings DEFAULT = new ProgressionSettings(10, 10, Training.EMPTY);
        /**
         * "default_cap" and "maximum" accept 0 to 10000, and an absent cap falls back to the
         * maximum. For example, {"maximum": 50} gives cap 50 and maximum 50, and {} gives 10 and
         * 10. Encoding always writes default_cap, because the getter wraps it in Optional.of.
         * Nothing here checks that the cap is no greater than the maximum.
         */
        public static final Codec<ProgressionSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, 10000).optionalFieldOf("default_cap").forGetter(settings -> Optional.of(settings.defaultCap())),
                Codec.intRange(0, 10000).optionalFieldOf("maximum", 10).forGetter(ProgressionSettings::maximum),
                Training.CODEC.optionalFieldOf("training", Training.EMPTY).forGetter(ProgressionSettings::training)
        ).apply(instance, (defaultCap, maximum, training) -> new ProgressionSettings(defaultCap.orElse(maximum), maximum, training)));
    }

    public record Training(List<Milestone> milestones) {
        /**
         * Shared empty training, used as the codec default and in DEFAULT.
         */
        public static final Training EMPTY = new Training(List.of());
        public static final Codec<Training> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Milestone.CODEC.listOf().optionalFieldOf("milestones", List.of()).forGetter(Training::milestones)
        ).apply(instance, Training::new));
    }

    /**
     * A level reached on its own once the requirements pass.
     */
    public record Milestone(int level, RequirementHolder requirements) {
        /**
         * "level" is required and must be 1 to 10000. "requirements" defaults to
         * RequirementHolder.EMPTY.
         */
        public static final Codec<Milestone> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(1, 10000).fieldOf("level").forGetter(Milestone::level),
                RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY).forGetter(Milestone::requirements)
        ).apply(instance, Milestone::new));
    }

    /**
     * What staying switched on costs: the costs are paid every {@code interval} ticks, and an
     * unpaid upkeep switches the passive off.
     */
    public record Upkeep(int interval, List<ActiveSkillCostDefinition> costs) {
        /**
         * Used as the no-cost upkeep. With an empty cost list, ToggleablePassiveSkill.tickEnabled
         * returns true at once, so the 20-tick interval has no effect.
         */
        public static final Upkeep NONE = new Upkeep(20, List.of());
        /**
         * "interval" must be 1 to 72000, which keeps the modulo in tickEnabled from dividing by
         * zero. The costs are read from the key "cost".
         */
        public static final Codec<Upkeep> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(1, 72000).optionalFieldOf("interval", 20).forGetter(Upkeep::interval),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost", List.of()).forGetter(Upkeep::costs)
        ).apply(instance, Upkeep::new));
    }

    /**
     * Runs its actions on the other entity when the holder hits (on "hit") or is hurt by (on
     * "hurt") a living entity, through PassiveTriggerService.
     */
    public record Trigger(On on, int cooldown, List<ActiveSkillCostDefinition> costs, List<SkillCondition> conditions,
                          List<SkillAction> actions) {
        /**
         * "on" and "actions" are required. "cooldown" accepts 0 to 72000 and is added to the game
         * time in PassiveTriggerService.fire. "cost" and "conditions" default to empty lists.
         */
        public static final Codec<Trigger> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                On.CODEC.fieldOf("on").forGetter(Trigger::on),
                Codec.intRange(0, 72000).optionalFieldOf("cooldown", 0).forGetter(Trigger::cooldown),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("cost", List.of()).forGetter(Trigger::costs),
                SkillCondition.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(Trigger::conditions),
                SkillAction.CODEC.listOf().fieldOf("actions").forGetter(Trigger::actions)
        ).apply(instance, Trigger::new));

        public enum On implements StringRepresentable {
            HIT("hit"),
            HURT("hurt");

            /**
             * Parses and writes the lowercase names returned by getSerializedName, "hit" and
             * "hurt".
             */
            public static final Codec<On> CODEC = StringRepresentable.fromEnum(On::values);
            private final String name;

            On(String name) {
                this.name = name;
            }

            @Override
            public String getSerializedName() {
                return name;
            }
        }
    }
}
