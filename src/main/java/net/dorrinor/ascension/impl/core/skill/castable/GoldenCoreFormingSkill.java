/*
 * Implements a castable skill that starts a golden core tribulation. tryCast only lets the cast
 * begin when the caster's instance of the configured path sits exactly at the configured realm,
 * that realm's tribulation is a GoldenCoreTribulation, and the helper reports it ready to trigger.
 * startCast either completes at once or enters the FORMING phase, and tickCast ends that phase as
 * completed, cancelled or invalidated. On a completed end, server-side, endCast triggers the
 * tribulation and writes this skill's golden core, path and realm into its data. Skill, cast and
 * equip data carry no state, so their handlers read and write nothing.
 */
package net.dorrinor.ascension.impl.core.skill.castable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveCastVisualState;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastableSkill;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastingSkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.EquipSkillData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastResult;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastStatus;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationInstance;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.impl.core.tribulation.GoldenCoreTribulation;
import net.dorrinor.ascension.impl.core.tribulation.GoldenCoreTribulationData;
import net.dorrinor.ascension.impl.datapack.skill.AscensionSkillTypes;

import org.jspecify.annotations.Nullable;

public final class GoldenCoreFormingSkill implements CastableSkill<GoldenCoreFormingSkill.Data, GoldenCoreFormingSkill.Cast, EquipSkillData.Empty> {
    /**
     * The only phase this skill sets; tickCast and visualState treat any other phase as not
     * forming.
     */
    public static final Identifier FORMING = AscensionCraft.prefix("forming");
    private static final SerializerHandler<Data> SERIALIZER_HANDLER = new DataSerializerHandler();
    private static final SyncHandler<Data> SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();
    private static final SyncHandler<Cast> CAST_SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();

    private final Component name;
    private final Component description;
    private final Identifier goldenCore;
    private final Identifier path;
    private final Realm realm;
    /**
     * Compared against the phase tick count in tickCast and used as the progress divisor in
     * visualState; a value of zero or below makes startCast complete the cast immediately.
     */
    private final int castTime;

    public GoldenCoreFormingSkill(Component name, Component description, Identifier goldenCore,
                                  Identifier path, Realm realm, int castTime) {
        this.name = name;
        this.description = description;
        this.goldenCore = goldenCore;
        this.path = path;
        this.realm = realm;
        this.castTime = castTime;
    }

    public Identifier goldenCore() {
        return this.goldenCore;
    }

    public Identifier path() {
        return this.path;
    }

    public Realm realm() {
        return this.realm;
    }

    public int castTime() {
        return this.castTime;
    }

    /**
     * Returns null when the path is not in the registry or the realm's major index is outside 0 up
     * to the path's maximum, exclusive. For example, with a maximum of 5, major realm 5 gives null
     * and 4 is looked up. tryCast and endCast both call this, so the lookup is done again when the
     * cast ends.
     */
    public @Nullable Identifier expectedTribulation(RegistryAccess access) {
        Path<?> pathDefinition = CoreRegistries.safeAccess(CoreRegistries.PATH_REGISTRY, this.path, access);
        if (pathDefinition == null || this.realm.majorRealm() < 0 || this.realm.majorRealm() >= pathDefinition.getMaxMajorRealm()) {
            return null;
        }
        return pathDefinition.getTribulationId(this.realm.majorRealm(), this.realm.minorRealm());
    }

    @Override
    public CastResult tryCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        LivingEntity caster = instance.getCaster();
        RegistryAccess access = caster.level().registryAccess();
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(caster);
        PathInstance<?> pathInstance = source == null ? null : AscensionOriginSourceHelper.getPathInstance(source, this.path);
        // A missing origin source and a source without this path both fail with the same no_path
        // message.
        if (pathInstance == null) {
            return CastResult.fail(Component.translatable("ascension.skill.golden_core_forming.fail.no_path"));
        }
        // A negative major realm fails even before the realm comparison, so an unstarted path
        // never matches.
        if (pathInstance.getCurrentMajorRealm() < 0 || !pathInstance.getCurrentRealm().equals(this.realm)) {
            return CastResult.fail(Component.translatable("ascension.skill.golden_core_forming.fail.wrong_realm"));
        }
        Identifier tribulationId = expectedTribulation(access);
        // instanceof is false for a null lookup result, so a tribulation id that is absent from
        // the registry also yields no_tribulation.
        if (tribulationId == null || !(CoreRegistries.safeAccess(CoreRegistries.TRIBULATION_REGISTRY, tribulationId, access) instanceof GoldenCoreTribulation)) {
            return CastResult.fail(Component.translatable("ascension.skill.golden_core_forming.fail.no_tribulation"));
        }
        // Checked last, so the player only sees not_ready once path, realm and tribulation type
        // have all passed.
        if (!AscensionOriginSourceHelper.canTriggerPathTribulation(source, this.path, tribulationId)) {
            return CastResult.fail(Component.translatable("ascension.skill.golden_core_forming.fail.not_ready"));
        }
        return CastResult.success();
    }

    @Override
    public void startCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        // With no forming time the cast ends as COMPLETED here, so endCast still triggers the
        // tribulation without any FORMING ticks.
        if (this.castTime <= 0) {
            instance.end(CastStatus.Reason.COMPLETED);
            return;
        }
        // Entering FORMING resets what tickCast and visualState read as phase ticks for this cast.
        instance.setPhase(FORMING);
    }

    /**
     * Passed to triggerPathTribulation as a callback; if the started tribulation cannot be viewed
     * as a GoldenCoreTribulation, as() yields null and nothing is written.
     */
    private void setGoldenCore(TribulationInstance<?> tribulation) {
        TribulationInstance<GoldenCoreTribulationData> typed = tribulation.as(GoldenCoreTribulation.class);
        if (typed != null) typed.getData().setGoldenCore(this.goldenCore, this.path, this.realm);
    }

    @Override
    public void tickCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        // Any phase other than FORMING invalidates the cast. Completion is tested before held
        // input, so with castTime 40 a cast at 40 phase ticks completes even if the input was just
        // released.
        if (!instance.isPhase(FORMING)) {
            instance.end(CastStatus.Reason.INVALIDATED);
        } else if (instance.getPhaseTicks() >= this.castTime) {
            instance.end(CastStatus.Reason.COMPLETED);
        } else if (!instance.isInputHeld()) {
            instance.end(CastStatus.Reason.CANCELLED);
        }
    }

    @Override
    public @Nullable ActiveCastVisualState visualState(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        if (this.castTime <= 0 || !instance.isPhase(FORMING)) return null;
        // Progress is phase ticks over castTime: 10 ticks of a 40-tick cast gives 0.25. The
        // castTime check above keeps this from dividing by zero.
        return new ActiveCastVisualState(instance.getSkillId(), 0, (double) instance.getPhaseTicks() / this.castTime);
    }

    @Override
    public void endCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        LivingEntity caster = instance.getCaster();
        // Only the server acts, and only for a completed cast; cancelled or invalidated casts end
        // without starting a tribulation.
        if (caster.level().isClientSide()) return;
        if (!instance.getStatus().isCompleted()) return;
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(caster);
        Identifier tribulationId = expectedTribulation(caster.level().registryAccess());
        // If either the source or the tribulation id is gone by the time the cast ends, the cast
        // finishes silently with no tribulation.
        if (source != null && tribulationId != null) {
            AscensionOriginSourceHelper.triggerPathTribulation(source, this.path, tribulationId, caster,
                    this::setGoldenCore);
        }
    }

    @Override
    public Data newData(RegistryAccess access) {
        return new Data();
    }

    @Override
    public Cast newCastData(RegistryAccess access) {
        return new Cast();
    }

    @Override
    public SyncHandler<Cast> castSyncHandler() {
        return CAST_SYNC_HANDLER;
    }

    @Override
    public EquipSkillData.Empty newEquipData(RegistryAccess access) {
        // A shared empty instance is returned, since equipping this skill stores nothing.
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
    public SkillType getType() {
        return AscensionSkillTypes.GOLDEN_CORE_FORMING_SKILL_TYPE.get();
    }

    @Override
    public Component getName() {
        return this.name;
    }

    @Override
    public Component getDescription() {
        return this.description;
    }

    /**
     * Adding, removing, applying and unapplying the skill change nothing; its whole effect runs
     * through the cast callbacks.
     */
    @Override
    public void onAdded(OriginSource origin, SkillInstance<Data> instance) {
    }

    @Override
    public void onRemoved(OriginSource origin, SkillInstance<Data> instance) {
    }

    @Override
    public void applyToEntity(LivingEntity target, SkillInstance<Data> instance) {
    }

    @Override
    public void removeFromEntity(LivingEntity target, SkillInstance<Data> instance) {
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
     * Has no fields, which is why the serializer writes nothing and reads back a fresh instance.
     */
    public static final class Data implements SkillData {
    }

    public static final class Cast implements CastData {
    }

    /**
     * Both directions are stateless: read builds a new empty Data and write leaves the output
     * untouched.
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
