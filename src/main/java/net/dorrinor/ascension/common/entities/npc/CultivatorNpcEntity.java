/*
 * Runs a cultivator villager-like mob whose behaviour is driven almost entirely on the server.
 * Per-type data comes from NpcProfile, looked up by the entity type's registry path.
 * initializeProfile fills in personality, habits, affiliation, name, skin and home once per load.
 * Player interactions (talking, gifts, insults, guidance trials, duels) read and update per-player
 * relationships held in NpcSocialState, and their results reach the client through
 * NpcDialoguePacket. The fields challengedBy and encounterType mark an active duel; aiStep
 * enforces it each tick, and most other actions refuse while it is set. Skin, generated name and
 * daily activity travel to clients as synced entity data, which drives naming and the GeckoLib
 * animation controllers.
 */
package net.dorrinor.ascension.common.entities.npc;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.api.ascension.capabilities.AscensionEntityDataProvider;
import net.dorrinor.ascension.api.ascension.capabilities.CoreCapabilities;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.api.ascension.core.path.PathHolder;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.common.entities.AscEntities;
import net.dorrinor.ascension.common.entities.npc.ai.NpcCultivationGoal;
import net.dorrinor.ascension.common.entities.npc.ai.NpcHomeWanderGoal;
import net.dorrinor.ascension.common.entities.npc.ai.NpcReturnHomeGoal;
import net.dorrinor.ascension.common.entities.npc.ai.NpcSocialGoal;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.network.npc.NpcDialoguePacket;

import org.jetbrains.annotations.Nullable;

public class CultivatorNpcEntity extends PathfinderMob implements GeoEntity {
    /**
     * Synced string fields: the skin id and the rolled display name reach every client tracking
     * the entity, so rendering and getName agree on both sides.
     */
    private static final EntityDataAccessor<String> SKIN = SynchedEntityData.defineId(CultivatorNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> GENERATED_NAME = SynchedEntityData.defineId(CultivatorNpcEntity.class, EntityDataSerializers.STRING);
    /**
     * Looping clips for movement and the steady cultivation states. The enter and exit clips are
     * played once rather than looped; the movement controller picks among all of these.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("misc.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("move.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("move.run");
    private static final RawAnimation CULTIVATION_ENTER = RawAnimation.begin().thenPlay("cultivation.enter");
    private static final RawAnimation MEDITATION = RawAnimation.begin().thenLoop("cultivation.meditate");
    private static final RawAnimation QI_CIRCULATION = RawAnimation.begin().thenLoop("cultivation.qi_circulation");
    private static final RawAnimation CULTIVATION_EXIT = RawAnimation.begin().thenPlay("cultivation.exit");
    /**
     * Holds the NpcDailyActivity ordinal, decoded again through fromId. It is synced but never
     * written to save data, so after a reload it starts from the defined default, NONE.
     */
    private static final EntityDataAccessor<Integer> DAILY_ACTIVITY = SynchedEntityData.defineId(CultivatorNpcEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Guidance trial progress for each player, keyed by player UUID and persisted as one delimited
     * string under NpcTrials.
     */
    private final Map<UUID, TrialProgress> trials = new HashMap<>();
    /**
     * Per-player relationships (respect, talk count, challenges, wins and losses, cooldowns),
     * saved and loaded through its own save and load methods.
     */
    private final NpcSocialState social = new NpcSocialState();
    /**
     * An empty string means no personality has been rolled yet; initializeProfile then picks one
     * from the profile.
     */
    private String personalityId = "";
    /**
     * Stored as a raw id. A value that NpcAffiliation.parse rejects reads as ORTHODOX in
     * getAffiliation, and is replaced by a random affiliation in initializeProfile.
     */
    private String affiliationId = "";
    /**
     * Null until it is rolled in initializeProfile or restored from save data with a valid period.
     */
    private NpcHabits habits;
    /**
     * The other NPC in the current social encounter. The link is kept on both sides, is never
     * saved, and is cleared on load.
     */
    @Nullable
    private CultivatorNpcEntity socialPartner;
    /**
     * UUID of the player in the current duel or confrontation; null means no encounter. It is
     * reset on load, so encounters never survive a save.
     */
    @Nullable private UUID challengedBy;
    private NpcEncounterType encounterType = NpcEncounterType.NONE;
    /**
     * Ticks elapsed in the current encounter, compared against the profile's maximum duel duration
     * in aiStep.
     */
    private int encounterTicks;
    /**
     * Marks a temporary reinforcement: no home, no social actions or relationship changes, and
     * removal once guardLifetime runs out.
     */
    private boolean summonedGuard;
    /**
     * One-shot flag: a young master calls reinforcements at most once, even across a save and
     * reload.
     */
    private boolean reinforcementSummoned;
    private int reinforcementTicks;
    /**
     * Counts ticks toward the next young-master taunt attempt; 440 ticks is 22 seconds at the
     * normal 20 ticks per second.
     */
    private int tauntTicks;
    /**
     * Remaining ticks before a summoned guard is discarded; the default of 1800 is 90 seconds.
     */
    private int guardLifetime = 1800;
    /**
     * Makes initializeProfile run only once per load. readAdditionalSaveData resets it, so loaded
     * NPCs get missing data filled in again.
     */
    private boolean profileReady;
    /**
     * Home and village anchor positions, the wander radius, and the dimension id the home belongs
     * to. The dimension lets a home from another dimension be dropped.
     */
    @Nullable private BlockPos homePos;
    @Nullable private BlockPos villageAnchor;
    private int homeRadius = 24;
    private String homeDimension = "";

    public CultivatorNpcEntity(final EntityType<? extends PathfinderMob> type, final Level level) { super(type, level); }
    /**
     * Starts from the vanilla monster attribute set and overrides health, speed, attack damage and
     * follow range; the MeleeAttackGoal depends on ATTACK_DAMAGE being present.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 30).add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 4).add(Attributes.FOLLOW_RANGE, 24);
    }
    /**
     * A lower number means higher priority. Swimming comes first; melee combat against the current
     * target outranks going home, socialising, cultivating and wandering. The idle look goals fill
     * whatever time is left.
     */
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true));
        goalSelector.addGoal(3, new NpcReturnHomeGoal(this));
        goalSelector.addGoal(4, new NpcSocialGoal(this));
        goalSelector.addGoal(5, new NpcCultivationGoal(this));
        goalSelector.addGoal(6, new NpcHomeWanderGoal(this, 0.8));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 9));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }
    /**
     * Never despawns for distance, so village residents and their saved relationships persist.
     */
    @Override public boolean removeWhenFarAway(final double distance) { return false; }
    @Override protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SKIN, "default");
        builder.define(GENERATED_NAME, "");
        builder.define(DAILY_ACTIVITY, NpcDailyActivity.NONE.ordinal());
    }
    /**
     * Several entity types share this class. The registry path (for example young_master,
     * sect_elder or sect_master) keys NpcProfile lookups and switches type-specific behaviour
     * throughout.
     */
    public String getNpcType() { return BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath(); }
    public String getSkin() { return entityData.get(SKIN); }
    /**
     * Accepts only lowercase letters, digits, underscore, slash and hyphen, with no double dot;
     * anything else is silently ignored and the previous skin kept. For example, robes/blue is
     * accepted, while Robes and ../x are rejected.
     */
    public void setSkin(final String skin) {
        if (skin != null && skin.matches("[a-z0-9_/-]+") && !skin.contains("..")) entityData.set(SKIN, skin);
    }
    public void setGeneratedName(final String name) { entityData.set(GENERATED_NAME, name); }
    public boolean isSummonedGuard() { return summonedGuard; }
    /**
     * Falls back to ORTHODOX whenever the stored id does not parse, including the empty id of a
     * fresh entity.
     */
    public NpcAffiliation getAffiliation() { final NpcAffiliation affiliation = NpcAffiliation.parse(affiliationId); return affiliation == null ? NpcAffiliation.ORTHODOX : affiliation; }
    public void setAffiliation(final NpcAffiliation affiliation) { if (affiliation != null) affiliationId = affiliation.id(); }
    @Nullable public BlockPos getHomePos() { return homePos; }
    @Nullable public BlockPos getVillageAnchor() { return villageAnchor; }
    public int getHomeRadius() { return homeRadius; }
    /**
     * Homing is allowed only when the NPC is idle: it is not a guard, not in an encounter or
     * combat, not cultivating or socialising, and alive.
     */
    public boolean canReturnHome() {
        return !summonedGuard && !isNoAi() && challengedBy == null && getTarget() == null && !isCultivating()
                && !isSocializing() && !isAggressive() && isAlive();
    }
    /**
     * Server only, and ignored for guards. The radius is clamped to 8..64, so 100 becomes 64 and 3
     * becomes 8. The current dimension is recorded so that a later load elsewhere discards this
     * home.
     */
    public void setVillageHome(final BlockPos home, final BlockPos village, final int radius) {
        if (!(level() instanceof ServerLevel level) || summonedGuard) return;
        homePos = home.immutable(); villageAnchor = village.immutable(); homeRadius = Math.clamp(radius, 8, 64);
        homeDimension = level.dimension().identifier().toString();
    }
    /**
     * On the client the raw personality id is returned, because profile data is only loaded
     * against a ServerLevel.
     */
    public String getPersonalityLabel() {
        if (!(level() instanceof ServerLevel level)) return personalityId;
        return NpcProfile.load(level, getNpcType()).personality(personalityId).name();
    }
    /**
     * Each respect and standing accessor creates the relationship on first use, seeded with the
     * personality's initial respect. All of them go through profilePersonality, which casts the
     * level to ServerLevel, so they are server-side calls.
     */
    public int getRespect(final ServerPlayer player) { return social.get(player.getUUID(), profilePersonality().initialRespect()).respect(); }
    public int setRespect(final ServerPlayer player, final int value) { return social.get(player.getUUID(), profilePersonality().initialRespect()).setRespect(value); }
    public int addRespect(final ServerPlayer player, final int delta) { return social.get(player.getUUID(), profilePersonality().initialRespect()).addRespect(delta); }
    public String getStanding(final ServerPlayer player) { return social.get(player.getUUID(), profilePersonality().initialRespect()).standing(); }
    /**
     * Resolves the current personality id against the type's profile; the cast means this may only
     * run on the server.
     */
    private NpcProfile.Personality profilePersonality() {
        return NpcProfile.load((ServerLevel) level(), getNpcType()).personality(personalityId);
    }
    public NpcDailyActivity getDailyActivity() { return NpcDailyActivity.fromId(entityData.get(DAILY_ACTIVITY)); }

    /**
     * Only the server writes the value; clients receive it through entity data sync.
     */
    public void setDailyActivity(final NpcDailyActivity activity) {
        if (!level().isClientSide()) entityData.set(DAILY_ACTIVITY, activity.ordinal());
    }

    /**
     * Any activity other than NONE counts, including the enter and exit phases, so those also
     * block socialising and homing.
     */
    public boolean isCultivating() { return getDailyActivity() != NpcDailyActivity.NONE; }

    /**
     * Lazily initialises the profile on the server. On the client, or when no habits exist, a
     * neutral default (DAY, 100, 100) is returned without being stored.
     */
    public NpcHabits getHabits() {
        if (habits == null && level() instanceof ServerLevel level) initializeProfile(level);
        return habits == null ? new NpcHabits(NpcHabits.Period.DAY, 100, 100) : habits;
    }
    /**
     * Server-only lookup of the type's daily-life settings; the level is cast to ServerLevel.
     */
    public NpcProfile.DailyLife getDailyLife() { return NpcProfile.load((ServerLevel) level(), getNpcType()).dailyLife(); }
    @Nullable public CultivatorNpcEntity getSocialPartner() { return socialPartner; }
    /**
     * Starting also needs finished navigation, so an NPC still walking somewhere is not pulled
     * into a conversation.
     */
    public boolean canBeginSocialEncounter() {
        return !isCultivating() && !isSocializing() && canActSocially() && getNavigation().isDone();
    }

    /**
     * Both partners must still be able to act socially and stay within 12 blocks (144 squared).
     * isSocializing is tested first, so socialPartner is non-null when it is dereferenced.
     */
    public boolean canContinueSocialEncounter() {
        return isSocializing() && canActSocially() && socialPartner.canActSocially()
                && distanceToSqr(socialPartner) <= 12 * 12;
    }

    public boolean isSocializing() { return socialPartner != null; }

    /**
     * Shared gate for social behaviour: alive, AI on, not a guard, no encounter or target, unhurt,
     * not burning, dry, on the ground and not riding.
     */
    private boolean canActSocially() {
        return isAlive() && !isNoAi() && !summonedGuard && challengedBy == null && getTarget() == null
                && !isAggressive() && hurtTime == 0 && !isOnFire() && !isInWaterOrRain()
                && !isInLava() && onGround() && !isPassenger();
    }

    /**
     * Both NPCs must pass canBeginSocialEncounter and share a level. On success each side points
     * at the other and both stop pathing; on failure nothing changes and false is returned.
     */
    public boolean startSocialEncounter(final CultivatorNpcEntity other) {
        if (other == this || !canBeginSocialEncounter() || !other.canBeginSocialEncounter()) return false;
        if (other.level() != level()) return false;
        socialPartner = other;
        other.socialPartner = this;
        getNavigation().stop();
        other.getNavigation().stop();
        return true;
    }

    /**
     * The partner's link is cleared only if it still points back here, so a partner that has
     * already paired with another NPC is left untouched.
     */
    public void endSocialEncounter() {
        final CultivatorNpcEntity previous = socialPartner;
        socialPartner = null;
        if (previous != null && previous.socialPartner == this) previous.socialPartner = null;
    }

    /**
     * Picks a line from the speaker's social traits. Different affiliations give a wary line;
     * otherwise, if this NPC ranks below the other, a senior line; otherwise a greeting. The
     * formatted speech goes to every non-spectator player within 12 blocks of either NPC, and both
     * play the greet animation.
     */
    public void announceSocialEncounter(final CultivatorNpcEntity other) {
        if (!(level() instanceof ServerLevel level)) return;
        final NpcProfile.SocialTraits social = profilePersonality().social();
        final List<String> scripts = getAffiliation() != other.getAffiliation() ? social.wary()
                : relativeRealm(other) < 0 ? social.senior() : social.greetings();
        final String script = scripts.get(random.nextInt(scripts.size()));
        final String speech = getName().getString() + " → " + other.getName().getString() + ": " + script;
        for (final ServerPlayer player : level.players()) {
            if (!player.isSpectator() && (distanceToSqr(player) <= 12 * 12 || other.distanceToSqr(player) <= 12 * 12))
                player.sendSystemMessage(Component.literal(speech));
        }
        triggerAnim("actions", "greet");
        other.triggerAnim("actions", "greet");
    }

    /**
     * Server-only lookup of the type's cultivation routine settings.
     */
    public NpcProfile.CultivationRoutine getDailyCultivationRoutine() {
        return NpcProfile.load((ServerLevel) level(), getNpcType()).cultivationRoutine();
    }
    /**
     * Same conditions as canActSocially, plus not already socialising, so conversation and
     * cultivation exclude each other.
     */
    public boolean canContinueDailyCultivation() {
        return isAlive() && !isNoAi() && !summonedGuard && !isSocializing()
                && challengedBy == null && getTarget() == null && !isAggressive() && hurtTime == 0 && !isOnFire()
                && !isInWaterOrRain() && !isInLava() && onGround() && !isPassenger();
    }
    /**
     * Beginning also requires an idle navigator, matching the rule for social encounters.
     */
    public boolean canBeginDailyCultivation() { return canContinueDailyCultivation() && getNavigation().isDone(); }
    /**
     * Resets the synced activity to NONE, which switches the movement controller back to idle or
     * walking animations.
     */
    private void interruptDailyCultivation() { if (isCultivating()) setDailyActivity(NpcDailyActivity.NONE); }
    public void setSummonedGuard(final boolean summoned) { summonedGuard = summoned; }

    /**
     * Priority order: a player-given custom name, then the rolled generated name, then the entity
     * type's default name when none was rolled.
     */
    @Override public Component getName() {
        if (getCustomName() != null) return getCustomName();
        final String generated = entityData.get(GENERATED_NAME);
        return generated.isBlank() ? super.getName() : Component.literal(generated);
    }

    /**
     * Each field is written under its own Npc key. Home data is written only for non-guards that
     * have a home, and village coordinates only together with it. Habits are skipped while they
     * are still null, so they are rolled fresh on the next load.
     */
    @Override protected void addAdditionalSaveData(final ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("NpcSkin", getSkin());
        output.putString("NpcName", entityData.get(GENERATED_NAME));
        output.putString("NpcPersonality", personalityId);
        output.putString("NpcAffiliation", affiliationId);
        if (homePos != null && !summonedGuard) {
            output.putInt("NpcHomeX", homePos.getX()); output.putInt("NpcHomeY", homePos.getY());
            output.putInt("NpcHomeZ", homePos.getZ()); output.putInt("NpcHomeRadius", homeRadius);
            output.putString("NpcHomeDimension", homeDimension);
            if (villageAnchor != null) {
                output.putInt("NpcVillageX", villageAnchor.getX()); output.putInt("NpcVillageY", villageAnchor.getY());
                output.putInt("NpcVillageZ", villageAnchor.getZ());
            }
        }
        if (habits != null) {
            output.putString("NpcHabitPeriod", habits.preferredPeriod().name());
            output.putInt("NpcHabitSocial", habits.sociability()); output.putInt("NpcHabitDiscipline", habits.discipline());
        }
        social.save(output);
        // Trials are serialised as uuid,kills,completed,technique entries joined by semicolons.
        // The technique comes last, so the four-way split on load keeps any commas inside it.
        final StringBuilder trialData = new StringBuilder();
        for (final Map.Entry<UUID, TrialProgress> entry : trials.entrySet()) {
            if (!trialData.isEmpty()) trialData.append(';');
            final TrialProgress progress = entry.getValue();
            trialData.append(entry.getKey()).append(',').append(progress.kills).append(',')
                    .append(progress.completed).append(',').append(progress.technique);
        }
        output.putString("NpcTrials", trialData.toString());
        // Booleans are stored as strings and read back with Boolean.parseBoolean, so a missing or
        // garbled value reads as false.
        output.putString("NpcSummonedGuard", Boolean.toString(summonedGuard));
        output.putInt("NpcGuardLifetime", guardLifetime);
        output.putString("NpcReinforcementSent", Boolean.toString(reinforcementSummoned));
        output.putInt("NpcReinforcementTicks", reinforcementTicks);
    }

    /**
     * Restores persisted state and clears all transient state (social partner, encounter).
     * profileReady is reset so initializeProfile runs again on the next tick and fills only what
     * is still missing, such as a blank personality or unreadable habits.
     */
    @Override protected void readAdditionalSaveData(final ValueInput input) {
        super.readAdditionalSaveData(input);
        setSkin(input.getStringOr("NpcSkin", "default"));
        setGeneratedName(input.getStringOr("NpcName", ""));
        profileReady = false;
        // A position is restored only when all three coordinates are present; one missing axis
        // leaves it null, and initializeProfile will then assign a fresh home.
        homePos = input.getInt("NpcHomeX").isPresent() && input.getInt("NpcHomeY").isPresent()
                && input.getInt("NpcHomeZ").isPresent()
                ? new BlockPos(input.getIntOr("NpcHomeX", 0), input.getIntOr("NpcHomeY", 0), input.getIntOr("NpcHomeZ", 0)) : null;
        villageAnchor = input.getInt("NpcVillageX").isPresent() && input.getInt("NpcVillageY").isPresent()
                && input.getInt("NpcVillageZ").isPresent()
                ? new BlockPos(input.getIntOr("NpcVillageX", 0), input.getIntOr("NpcVillageY", 0), input.getIntOr("NpcVillageZ", 0)) : null;
        // Clamped like setVillageHome, so edited save data cannot produce a radius outside 8..64.
        homeRadius = Math.clamp(input.getIntOr("NpcHomeRadius", 24), 8, 64);
        homeDimension = input.getStringOr("NpcHomeDimension", "");
        personalityId = NpcProfile.canonicalPersonalityId(input.getStringOr("NpcPersonality", ""));
        affiliationId = input.getStringOr("NpcAffiliation", "");
        // An unknown or missing period drops the habits to null so they are re-rolled. The two
        // stored scores are clamped to 25..175; for example, 300 becomes 175.
        final NpcHabits.Period period = NpcHabits.Period.parse(input.getStringOr("NpcHabitPeriod", ""));
        habits = period == null ? null : new NpcHabits(period,
                Math.clamp(input.getIntOr("NpcHabitSocial", 100), 25, 175),
                Math.clamp(input.getIntOr("NpcHabitDiscipline", 100), 25, 175));
        socialPartner = null;
        social.load(input);
        challengedBy = null; encounterType = NpcEncounterType.NONE; encounterTicks = 0;
        trials.clear();
        final String stored = input.getStringOr("NpcTrials", "");
        if (!stored.isBlank()) {
            // Malformed entries are skipped one at a time. UUID.fromString and Integer.parseInt
            // both throw subclasses of IllegalArgumentException, which the catch covers. Kills are
            // clamped to 0..64, so a stored 70 loads as 64, and a technique id longer than 160
            // characters drops the whole entry.
            for (final String entry : stored.split(";")) {
                try {
                    final String[] parts = entry.split(",", 4);
                    if (parts.length != 4) continue;
                    final UUID player = UUID.fromString(parts[0]);
                    final int kills = Math.max(0, Math.min(64, Integer.parseInt(parts[1])));
                    if (parts[3].length() <= 160)
                        trials.put(player, new TrialProgress(parts[3], kills, Boolean.parseBoolean(parts[2])));
                } catch (final IllegalArgumentException ignored) {
                    // Skip malformed trial entries.
                }
            }
        }
        summonedGuard = Boolean.parseBoolean(input.getStringOr("NpcSummonedGuard", "false"));
        // Clamped at zero; a guard loaded at zero is discarded on its next aiStep, because the
        // pre-decrement yields -1.
        guardLifetime = Math.max(0, input.getIntOr("NpcGuardLifetime", 1800));
        // Guards never keep a home, even if the save data carries one.
        if (summonedGuard) {
            homePos = null;
            villageAnchor = null;
        }
        reinforcementSummoned = Boolean.parseBoolean(input.getStringOr("NpcReinforcementSent", "false"));
        reinforcementTicks = Math.max(0, input.getIntOr("NpcReinforcementTicks", 0));
    }

    /**
     * Runs profile setup at spawn time, so the name, skin and home exist before the first tick.
     */
    @Override public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                                  final EntitySpawnReason reason, @Nullable final SpawnGroupData data) {
        final SpawnGroupData spawned = super.finalizeSpawn(level, difficulty, reason, data);
        initializeProfile(level.getLevel());
        return spawned;
    }

    /**
     * Fills in only what is missing, so loaded values survive.
     */
    private void initializeProfile(final ServerLevel level) {
        if (profileReady) return;
        // A home recorded for another dimension is dropped, together with its village anchor, so
        // the NPC does not try to path to coordinates in the wrong world.
        if (homePos != null && !homeDimension.isBlank()
                && !homeDimension.equals(level.dimension().identifier().toString())) {
            homePos = null;
            villageAnchor = null;
        }
        // Non-guards without a home adopt their current block with the default radius of 24 and no
        // village.
        if (homePos == null && !summonedGuard) {
            homePos = blockPosition().immutable();
            homeRadius = 24;
            villageAnchor = null;
        }
        // Always re-records the current dimension, so a freshly adopted home is tied to this
        // level.
        homeDimension = level.dimension().identifier().toString();
        final NpcProfile profile = NpcProfile.load(level, getNpcType());
        // Rolls, in order, personality, then habits (which depend on the personality), then
        // affiliation; each happens only when the value is blank, null or unparseable.
        if (personalityId.isBlank()) personalityId = profile.randomPersonality(random).id();
        if (habits == null) habits = NpcHabits.roll(random, profile, profile.personality(personalityId));
        if (NpcAffiliation.parse(affiliationId) == null) affiliationId = profile.randomAffiliation(random).id();
        // Name and skin are rolled together only when no name exists, so a saved NPC keeps its
        // saved skin along with its name.
        if (entityData.get(GENERATED_NAME).isBlank()) {
            setGeneratedName(profile.randomName(random));
            setSkin(profile.randomSkin(random));
        }
        profileReady = true;
    }

    /**
     * Only these two types offer guidance trials; sect_master teaches directly while sect_elder
     * hands out manuals.
     */
    public boolean canGuide() { return getNpcType().equals("sect_elder") || getNpcType().equals("sect_master"); }

    /**
     * The server-side order each tick is: profile setup, guard expiry, encounter upkeep, then the
     * young-master taunt.
     */
    @Override public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level)) return;
        initializeProfile(level);
        // The lifetime is decremented every tick, so the default of 1800 removes the guard on its
        // 1800th aiStep.
        if (summonedGuard && --guardLifetime <= 0) {
            discard();
            return;
        }
        // The encounter ends when the challenger is offline, in another level, dead, spectating,
        // in creative, beyond the profile's maximum distance, or past its duration limit. Because
        // of short-circuiting, encounterTicks only advances on ticks when every earlier check
        // passed.
        if (challengedBy != null) {
            final ServerPlayer challenger = level.getServer().getPlayerList().getPlayer(challengedBy);
            final var duelRules = NpcProfile.load(level, getNpcType()).duelRules();
            if (challenger == null || challenger.level() != level || !challenger.isAlive() || challenger.isSpectator()
                    || challenger.getAbilities().instabuild
                    || distanceToSqr(challenger) > duelRules.maxDistance() * duelRules.maxDistance()
                    || ++encounterTicks >= duelRules.maxDurationTicks()) {
                endEncounter();
                // The farewell is sent only to a living challenger who is still online.
                if (challenger != null && challenger.isAlive()) challenger.sendSystemMessage(Component.literal(
                        getName().getString() + ": The encounter has ended."));
            } else {
                // Re-asserts the challenger as target and the aggressive flag every tick, so the
                // melee goal keeps chasing them even if something else changes the target.
                if (getTarget() != challenger) setTarget(challenger);
                if (!isAggressive()) setAggressive(true);
                // The young-master reinforcement countdown runs only in mortal encounters.
                // startEncounter seeds reinforcementTicks with the profile's summon delay; a delay
                // of 100 summons on the 100th tick, and a delay of 0 summons on the first.
                if (encounterType == NpcEncounterType.MORTAL && getNpcType().equals("young_master")
                        && !reinforcementSummoned) {
                    if (reinforcementTicks > 0) reinforcementTicks--;
                    if (reinforcementTicks <= 0) summonReinforcement(level, challenger);
                }
            }
        }
        // The counter advances only while the young master is free. At 440 it resets and taunts
        // the first non-spectator player found within 9 blocks, returning at once. If nobody is
        // near, the counter still resets and the next attempt waits another 440 ticks.
        if (getNpcType().equals("young_master") && challengedBy == null && !summonedGuard
                && !isCultivating() && !isSocializing()
                && ++tauntTicks >= 440) {
            tauntTicks = 0;
            for (final ServerPlayer player : level.players()) {
                if (!player.isSpectator() && distanceToSqr(player) <= 9 * 9) {
                    taunt(player);
                    return;
                }
            }
        }
    }

    /**
     * Uses the personality's stronger lines toward a player of higher realm, when it has any.
     * Otherwise it uses the personality's taunts, and then the profile-wide taunts. With no lines
     * at all it stays silent. A higher-realm player gets a greet animation instead of the taunt.
     */
    private void taunt(final ServerPlayer player) {
        final NpcProfile profile = NpcProfile.load((ServerLevel) level(), getNpcType());
        final NpcProfile.Personality personality = profile.personality(personalityId);
        final List<String> taunts = relativeRealm(player) < 0 && !personality.stronger().isEmpty()
                ? personality.stronger() : !personality.taunts().isEmpty() ? personality.taunts() : profile.taunts();
        if (taunts.isEmpty()) return;
        final String line = taunts.get(random.nextInt(taunts.size()));
        player.sendSystemMessage(Component.literal(getName().getString() + ": " + line));
        triggerAnim("actions", relativeRealm(player) < 0 ? "greet" : "taunt");
    }

    /**
     * The flag is set before creation, so a failed create is never retried. The elder spawns 2
     * blocks to either side on X and 2 blocks along Z, is marked as a guard before being added,
     * then challenges the target. For a guard that always produces a mortal encounter and skips
     * relationship changes.
     */
    private void summonReinforcement(final ServerLevel level, final ServerPlayer target) {
        reinforcementSummoned = true;
        triggerAnim("actions", "summon");
        final CultivatorNpcEntity reinforcement = AscEntities.SECT_ELDER.get().create(level, EntitySpawnReason.EVENT);
        if (reinforcement == null) return;
        reinforcement.snapTo(getX() + (random.nextBoolean() ? 2.0 : -2.0), getY(), getZ() + 2.0, getYRot(), 0);
        reinforcement.setSummonedGuard(true);
        reinforcement.setGeneratedName("Summoned Sect Elder");
        level.addFreshEntity(reinforcement);
        reinforcement.challenge(target);
        target.sendSystemMessage(Component.translatable("gui.ascension.npc.reinforcement"));
    }

    /**
     * Off-hand clicks and name tags pass through, so vanilla naming still works. On the server any
     * interaction interrupts cultivation and socialising. A sneaking challenger withdraws, and
     * only a friendly duel accepts that. Other players are turned away during an encounter, and
     * everyone else gets a greeting dialogue.
     */
    @Override protected InteractionResult mobInteract(final Player player, final InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND || player.getItemInHand(hand).is(Items.NAME_TAG)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp && level() instanceof ServerLevel) {
            interruptDailyCultivation();
            endSocialEncounter();
            if (isChallenger(sp) && player.isShiftKeyDown()) {
                withdraw(sp);
            } else if (challengedBy != null && !isChallenger(sp)) {
                sp.sendSystemMessage(Component.translatable("gui.ascension.npc.aggressive"));
            } else {
                if (challengedBy == null) triggerAnim("actions", "greet");
                showDialogue(sp, greeting(sp));
            }
        }
        return InteractionResult.SUCCESS;
    }

    private NpcSocialState.Relationship relationship(final ServerPlayer player, final NpcProfile.Personality personality) {
        return social.get(player.getUUID(), personality.initialRespect());
    }

    /**
     * Returns the sign of the realm comparison: positive means this NPC is higher, negative means
     * the target is higher, and 0 means equal or missing data. Only the first path id in the NPC's
     * holder that the target also has is compared, major realm first and then minor. For example,
     * 2/5 against 2/7 gives -1.
     */
    private int relativeRealm(final LivingEntity target) {
        final AscensionEntityDataProvider npcProvider = this.getCapability(CoreCapabilities.ASCENSION_ENTITY_DATA_PROVIDER_CAPABILITY);
        final AscensionEntityDataProvider targetProvider = target.getCapability(CoreCapabilities.ASCENSION_ENTITY_DATA_PROVIDER_CAPABILITY);
        if (npcProvider == null || targetProvider == null || !npcProvider.hasData() || !targetProvider.hasData()
                || npcProvider.getData() == null || targetProvider.getData() == null) return 0;
        final OriginSource npcSource = npcProvider.getData().getSource();
        final OriginSource targetSource = targetProvider.getData().getSource();
        if (npcSource == null || targetSource == null) return 0;
        final PathHolder npcPaths = npcSource.getDataSource(CoreDataSources.PATH_DATA_SOURCE.get());
        final PathHolder targetPaths = targetSource.getDataSource(CoreDataSources.PATH_DATA_SOURCE.get());
        if (npcPaths == null || targetPaths == null) return 0;
        for (final var id : npcPaths.getPaths()) {
            final PathInstance npcPath = npcPaths.getPath(id);
            final PathInstance targetPath = targetPaths.getPath(id);
            if (npcPath == null || targetPath == null) continue;
            int result = Integer.compare(npcPath.getCurrentMajorRealm(), targetPath.getCurrentMajorRealm());
            if (result == 0) result = Integer.compare(npcPath.getCurrentMinorRealm(), targetPath.getCurrentMinorRealm());
            return result;
        }
        return 0;
    }

    /**
     * Builds the dialogue shown on direct interaction; this is the only caller that allows
     * reputation lines and the plain greeting fallback.
     */
    private String greeting(final ServerPlayer player) {
        final ServerLevel level = (ServerLevel) level();
        final NpcProfile profile = NpcProfile.load(level, getNpcType());
        final NpcProfile.Personality personality = profile.personality(personalityId);
        final NpcSocialState.Relationship relationship = relationship(player, personality);
        return selectDialogue(player, profile, personality, relationship, true);
    }

    /**
     * A 1-in-3 roll may first answer with faction reputation, at -40 or below or at 40 or above.
     * Otherwise the ladder puts strong feelings (±40) above guidance, and guidance above milder
     * feelings (-20 and 25). Respect 30 with guidance and guided lines picks guided; without
     * guidance it picks friendly. Each rung needs a non-empty list to apply.
     */
    private String selectDialogue(final ServerPlayer player, final NpcProfile profile,
                                  final NpcProfile.Personality personality,
                                  final NpcSocialState.Relationship relationship, final boolean allowReputation) {
        if (allowReputation && random.nextInt(3) == 0) {
            final int factionValue = NpcReputation.get(player.level().getServer()).value(player.getUUID(), getAffiliation());
            if (factionValue <= -40) return "Your deeds have angered the " + getAffiliation().label() + ". Be mindful of your standing.";
            if (factionValue >= 40) return "Your deeds have earned recognition among the " + getAffiliation().label() + ".";
        }
        List<String> options = List.of();
        if (relationship.respect() <= -40 && !personality.hostile().isEmpty()) options = personality.hostile();
        else if (relationship.respect() >= 40 && !personality.friendly().isEmpty()) options = personality.friendly();
        else if (relationship.guidance() > 0 && !personality.guided().isEmpty()) options = personality.guided();
        else if (relationship.respect() <= -20 && !personality.hostile().isEmpty()) options = personality.hostile();
        else if (relationship.respect() >= 25 && !personality.friendly().isEmpty()) options = personality.friendly();
        else {
            // Only a neutral relationship reaches the realm check. After that come challenge
            // history and talk history, each taken with a coin flip.
            final int relativeRealm = relativeRealm(player);
            if (relativeRealm < 0 && !personality.stronger().isEmpty()) options = personality.stronger();
            else if (relativeRealm > 0 && !personality.weaker().isEmpty()) options = personality.weaker();
            else if (relationship.challenges() > 0 && !personality.challenged().isEmpty() && random.nextBoolean()) options = personality.challenged();
            else if (relationship.talks() > 0 && !personality.familiar().isEmpty() && random.nextBoolean()) options = personality.familiar();
        }
        if (!options.isEmpty()) return options.get(random.nextInt(options.size()));
        // Interaction without a matching list falls back to the personality's greeting, or to the
        // profile's greeting when that is blank. Speech instead picks personality dialogue on half
        // the rolls and profile dialogue otherwise.
        if (allowReputation) return personality.greeting().isBlank() ? profile.greeting() : personality.greeting();
        options = !personality.dialogue().isEmpty() && !random.nextBoolean() ? personality.dialogue() : profile.dialogue();
        return options.get(random.nextInt(options.size()));
    }

    /**
     * Recomputes everything the dialogue screen needs on the server: challenger status, guidance
     * availability, trial completion, relationship numbers, faction reputation, the gift hint, and
     * action unlock flags. Guards always report gift, insult, challenge and guidance as locked.
     */
    private void showDialogue(final ServerPlayer player, final String message) {
        final ServerLevel level = (ServerLevel) level();
        final NpcProfile profile = NpcProfile.load(level, getNpcType());
        final NpcProfile.Personality personality = profile.personality(personalityId);
        final NpcSocialState.Relationship relationship = relationship(player, personality);
        PacketDistributor.sendToPlayer(player, new NpcDialoguePacket(getId(), getUUID(), getName().getString(), message,
                isChallenger(player), canGuide() && !summonedGuard && !profile.teachings().isEmpty(),
                trials.containsKey(player.getUUID()) && trials.get(player.getUUID()).completed,
                personality.name(), relationship.standing(), relationship.respect(), getAffiliation().label(),
                NpcReputation.get(level.getServer()).value(player.getUUID(), getAffiliation()),
                personality.gifts().hint(), relationship.talks(),
                relationship.talks() >= profile.dialogueUnlocks().giftTalks() && !summonedGuard,
                relationship.talks() >= profile.dialogueUnlocks().insultTalks() && !summonedGuard,
                relationship.talks() >= profile.dialogueUnlocks().challengeTalks() && !summonedGuard,
                relationship.talks() >= profile.dialogueUnlocks().guidanceTalks() && !summonedGuard,
                relationship.respect() <= -40, encounterType == NpcEncounterType.MORTAL,
                relationship.wins(), relationship.losses(), getNpcRealmLabel()));
    }

    /**
     * Names the realm of the first path whose id resolves in the path registry; any missing
     * capability, data or path yields Unawakened.
     */
    private String getNpcRealmLabel() {
        if (!(level() instanceof ServerLevel level)) return "Unawakened";
        final AscensionEntityDataProvider provider = getCapability(
                CoreCapabilities.ASCENSION_ENTITY_DATA_PROVIDER_CAPABILITY);
        if (provider == null || !provider.hasData() || provider.getData() == null) return "Unawakened";
        final OriginSource source = provider.getData().getSource();
        if (source == null) return "Unawakened";
        final PathHolder holder = source.getDataSource(CoreDataSources.PATH_DATA_SOURCE.get());
        if (holder == null) return "Unawakened";
        for (final var id : holder.getPaths()) {
            final PathInstance instance = holder.getPath(id);
            if (instance == null) continue;
            final Path<?> path = CoreRegistries.safeAccess(
                    CoreRegistries.PATH_REGISTRY, id, level.registryAccess());
            if (path != null) return path.getRealmName(instance.getCurrentMajorRealm(),
                    instance.getCurrentMinorRealm()).getString();
        }
        return "Unawakened";
    }

    /**
     * Speech never uses reputation lines and is refused during an encounter. The talk is counted
     * after the line is chosen, so the choice reflects the talk count before this conversation.
     */
    public void speak(final ServerPlayer player) {
        if (!(level() instanceof ServerLevel level) || challengedBy != null) return;
        final NpcProfile profile = NpcProfile.load(level, getNpcType());
        final NpcProfile.Personality personality = profile.personality(personalityId);
        final NpcSocialState.Relationship relationship = relationship(player, personality);
        final String dialogue = selectDialogue(player, profile, personality, relationship, false);
        relationship.talked();
        showDialogue(player, dialogue); if (getNpcType().equals("young_master") && relativeRealm(player) >= 0) triggerAnim("actions", "taunt");
    }

    /**
     * Tries the main-hand item, then the off-hand item; with both hands empty, a Spiritual Stone
     * from the inventory is offered. Disliked and unsuitable items are refused before any respect
     * checks. At -40 or below only preferred gifts are accepted, and a trusted NPC at 40 or above
     * may turn away a preferred gift on a percentage roll.
     */
    public void gift(final ServerPlayer player) {
        if (!(level() instanceof ServerLevel level) || !actionUnlocked(player, NpcAction.GIFT) || summonedGuard
                || challengedBy != null) return;
        final NpcProfile.Personality personality = profilePersonality();
        final NpcSocialState.Relationship relationship = relationship(player, personality);
        if (!relationship.canGift(level.getGameTime())) {
            showDialogue(player, "I have already accepted an offering from you recently."); return;
        }
        final ItemStack held = !player.getMainHandItem().isEmpty() ? player.getMainHandItem()
                : !player.getOffhandItem().isEmpty() ? player.getOffhandItem() : ItemStack.EMPTY;
        final Item gift = held.isEmpty() ? ModItems.SPIRITUAL_STONE.get() : held.getItem();
        if (held.isEmpty() && countOffering(player, gift) == 0) {
            showDialogue(player, "Hold something you wish to offer, or carry a Spiritual Stone with empty hands."); return;
        }
        final NpcGiftPreferences preferences = personality.gifts();
        final NpcGiftPreferences.Response response = preferences.response(gift);
        if (response == NpcGiftPreferences.Response.DISLIKED) {
            showDialogue(player, preferences.dislikedReply());
            return;
        }
        if (response == NpcGiftPreferences.Response.UNSUITABLE) {
            showDialogue(player, preferences.refusedReply());
            return;
        }
        final boolean preferred = response == NpcGiftPreferences.Response.PREFERRED;
        final int respect = relationship.respect();
        if (respect <= -40 && !preferred) {
            showDialogue(player, preferences.hostileReply());
            return;
        }
        if (respect >= 40 && preferred && random.nextInt(100) < preferences.trustedRefusalChance()) {
            showDialogue(player, preferences.trustedReply());
            return;
        }
        // The base respect gain plus any preferred bonus, never below 1. Respect at -15 or below
        // scales it by the wary percent, and at -40 or below by the hostile percent. For example,
        // 5 plus 3 preferred gives 8; at respect -20 with a 50 percent wary rate that becomes 4.
        int delta = Math.max(1, personality.giftRespect() + (preferred ? preferences.preferredBonus() : 0));
        if (respect <= -40) delta = Math.max(1, delta * preferences.hostilePercent() / 100);
        else if (respect <= -15) delta = Math.max(1, delta * preferences.waryPercent() / 100);
        // Items are taken only after gifted accepts the offering, so a rejected call leaves the
        // inventory untouched.
        if (!relationship.gifted(level.getGameTime(), delta)) return;
        if (held.isEmpty()) consumeOffering(player, gift, 1);
        else {
            held.shrink(1);
            player.getInventory().setChanged();
        }
        triggerAnim("actions", "greet");
        showDialogue(player, preferred ? preferences.preferredReply() : preferences.acceptedReply());
    }

    /**
     * Gated by the insult unlock; a false result from insulted means the NPC refuses another
     * insult for now, and no reaction animation plays.
     */
    public void insult(final ServerPlayer player) {
        if (!(level() instanceof ServerLevel level) || !actionUnlocked(player, NpcAction.INSULT) || summonedGuard
                || challengedBy != null) return;
        final NpcProfile.Personality personality = profilePersonality();
        final NpcSocialState.Relationship relationship = relationship(player, personality);
        if (!relationship.insulted(level.getGameTime(), personality.insultRespect())) {
            showDialogue(player, "I have heard quite enough from you for now."); return;
        }
        if (getNpcType().equals("young_master")) triggerAnim("actions", "taunt");
        showDialogue(player, "Watch your tongue, cultivator. I will remember that insult.");
    }

    /**
     * Credits aid only from players within 32 blocks, and never for guards or during an encounter.
     */
    public void helpedBy(final ServerPlayer player) {
        if (summonedGuard || challengedBy != null || !isAlive() || distanceToSqr(player) > 32 * 32) return;
        final NpcProfile.Personality personality = profilePersonality();
        relationship(player, personality).helped(personality.aidRespect());
    }

    /**
     * The trial is created on the first request with a random teaching and then persisted. Each
     * later call advances through the kill requirement, then the offering, then technique
     * validation. The offering is consumed only once the teaching has been delivered.
     */
    public void guide(final ServerPlayer player) {
        if (!(level() instanceof ServerLevel level) || !actionUnlocked(player, NpcAction.GUIDANCE) || !canGuide()
                || summonedGuard || challengedBy != null) return;
        final NpcProfile profile = NpcProfile.load(level, getNpcType());
        if (profile.teachings().isEmpty()) return;
        TrialProgress trial = trials.get(player.getUUID());
        if (trial == null) {
            final String technique = profile.teachings().get(random.nextInt(profile.teachings().size()));
            trial = new TrialProgress(technique, 0, false);
            trials.put(player.getUUID(), trial);
        }
        if (trial.completed) {
            showDialogue(player, "I have already enlightened your wisdom. Seek your own path now."); return;
        }
        if (trial.kills < profile.requiredKills()) {
            showDialogue(player, "Your trial continues. Defeat " + profile.requiredKills()
                    + " hostile creatures near this teacher. Progress: " + trial.kills + "/" + profile.requiredKills() + ".");
            return;
        }
        // The profile's offering item id is resolved from the item registry; a result of air means
        // the id is unknown.
        final Item offeringItem = BuiltInRegistries.ITEM.getValue(Identifier.parse(profile.offeringItem()));
        if (offeringItem == null || offeringItem == Items.AIR) {
            showDialogue(player, "This teacher's offering is currently unavailable."); return;
        }
        final int required = profile.offeringCount();
        final int available = countOffering(player, offeringItem);
        if (available < required) {
            showDialogue(player, "Your trial is complete, but you must offer " + required + " "
                    + new ItemStack(offeringItem).getHoverName().getString() + ". You currently carry " + available + ".");
            return;
        }
            final Identifier techniqueId;
        // A technique string that does not parse as an identifier is reported the same way as one
        // missing from the technique registry.
        try {
            techniqueId = Identifier.parse(trial.technique);
        } catch (final IllegalArgumentException ignored) {
            showDialogue(player, "The promised teaching is unavailable."); return;
        }
        if (CoreRegistries.safeAccess(CoreRegistries.TECHNIQUE_REGISTRY, techniqueId, level.registryAccess()) == null) {
            showDialogue(player, "The promised teaching is unavailable."); return;
        }
        // A sect master writes the technique straight into the player's cultivation data and stops
        // if that fails. Others hand over a manual tagged with the technique id, dropping it at
        // the player's feet when the inventory is full.
        if (getNpcType().equals("sect_master")) {
            final AscensionEntityDataProvider provider = player.getCapability(
                    CoreCapabilities.ASCENSION_ENTITY_DATA_PROVIDER_CAPABILITY);
            if (provider == null || provider.getData() == null || !AscensionOriginSourceHelper.addTechnique(
                    provider.getData().getSource(), techniqueId)) {
                showDialogue(player, "Your cultivation cannot yet receive this teaching. Return when you are ready.");
                return;
            }
        } else {
            final ItemStack manual = new ItemStack(ModItems.TECHNIQUE_MANUAL.get());
            manual.set(AscensionComponents.REGISTRY_ID_HOLDER.get(), techniqueId);
            if (!player.getInventory().add(manual)) player.drop(manual, false);
        }
        consumeOffering(player, offeringItem, required);
        trial.completed = true;
        final NpcProfile.Personality personality = profile.personality(personalityId);
        relationship(player, personality).guided(personality.guidanceRespect());
        // The display name is the last path segment with underscores turned to spaces, so
        // techniques/iron_palm reads as iron palm.
        final String name = techniqueId.getPath(); final String display = name.substring(name.lastIndexOf('/') + 1).replace('_', ' ');
        triggerAnim("actions", getNpcType().equals("sect_master") ? "teach" : "greet");
        showDialogue(player, getNpcType().equals("sect_master")
                ? "I have imparted " + display + " directly into your understanding. Our guidance is complete."
                : "You have passed the trial. Take this manual for " + display + " and cultivate diligently.");
    }

    /**
     * Sums matching stacks across every slot of the player's inventory container.
     */
    private int countOffering(final ServerPlayer player, final Item item) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            final ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Takes items slot by slot until the count is met. Callers check countOffering first, so the
     * requested amount is available.
     */
    private void consumeOffering(final ServerPlayer player, final Item item, int remaining) {
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            final ItemStack stack = player.getInventory().getItem(i);
            if (!stack.is(item)) continue;
            final int taken = Math.min(remaining, stack.getCount());
            stack.shrink(taken);
            remaining -= taken;
        }
        player.getInventory().setChanged();
    }

    /**
     * True only for a guiding, non-guard NPC holding an unfinished trial for this player.
     */
    public boolean hasActiveTrial(final ServerPlayer player) {
        final TrialProgress trial = trials.get(player.getUUID());
        return !summonedGuard && canGuide() && trial != null && !trial.completed;
    }

    /**
     * Kills count only toward an unfinished trial and stop at the profile's required number.
     */
    public void recordHostileKill(final ServerPlayer player) {
        final TrialProgress trial = trials.get(player.getUUID());
        if (trial != null && !trial.completed && level() instanceof ServerLevel level) {
            final int required = NpcProfile.load(level, getNpcType()).requiredKills();
            if (trial.kills < required) trial.kills++;
        }
    }

    public boolean isChallenger(final Player player) { return challengedBy != null && challengedBy.equals(player.getUUID()); }

    public enum NpcAction { GIFT, INSULT, GUIDANCE, CHALLENGE }

    /**
     * Each action unlocks once the player's talk count with this NPC reaches the profile's
     * threshold for it; guards and clients always report locked.
     */
    public boolean actionUnlocked(final ServerPlayer player, final NpcAction action) {
        if (!(level() instanceof ServerLevel level) || summonedGuard) return false;
        final NpcProfile profile = NpcProfile.load(level, getNpcType());
        final int talks = relationship(player, profile.personality(personalityId)).talks();
        return switch (action) {
            case GIFT -> talks >= profile.dialogueUnlocks().giftTalks();
            case INSULT -> talks >= profile.dialogueUnlocks().insultTalks();
            case GUIDANCE -> talks >= profile.dialogueUnlocks().guidanceTalks();
            case CHALLENGE -> talks >= profile.dialogueUnlocks().challengeTalks();
        };
    }

    public NpcEncounterType getEncounterType() { return encounterType; }

    /**
     * True only when this player started the current encounter and it is a friendly one.
     */
    public boolean isFriendlyDuelWith(final ServerPlayer player) {
        return isChallenger(player) && encounterType == NpcEncounterType.FRIENDLY;
    }

    /**
     * The health threshold at which a friendly duel finishes, as a percent of the victim's
     * maximum, never below 1. For example, 20 max health at 25 percent gives 5. On the client it
     * is always 1.
     */
    public float duelFinishHealth(final LivingEntity victim) {
        if (!(level() instanceof ServerLevel level)) return 1;
        final int percent = NpcProfile.load(level, getNpcType()).duelRules().finishHealthPercent();
        return Math.max(1, victim.getMaxHealth() * percent / 100f);
    }

    /**
     * Records the win or loss with its respect change, ends the encounter, and reports the running
     * record to the player.
     */
    public void resolveFriendlyDuel(final ServerPlayer player, final boolean victory) {
        if (!isFriendlyDuelWith(player)) return;
        final NpcProfile.Personality personality = profilePersonality();
        final NpcSocialState.Relationship relationship = relationship(player, personality);
        if (victory) relationship.won(personality.duelWinRespect());
        else relationship.lost(personality.duelLossRespect());
        endEncounter();
        final String outcome = victory ? "You won the sparring match." : "You lost the sparring match.";
        player.sendSystemMessage(Component.literal(getName().getString() + ": " + outcome + " Record: "
                + relationship.wins() + " wins, " + relationship.losses() + " losses."));
    }

    public void challenge(final ServerPlayer player) { startEncounter(player, false); }

    public void mortalConfrontation(final ServerPlayer player) { startEncounter(player, true); }

    /**
     * Only one encounter runs at a time. A mortal fight is required when this is a guard or when
     * the player's respect is -40 or below, and non-guards insist that the requested kind match.
     * For example, a challenge at respect -50 is refused with the to-the-death message. Guards
     * skip the unlock check and the respect change.
     */
    private void startEncounter(final ServerPlayer player, final boolean mortal) {
        if (challengedBy == null && isAlive()) {
            if (!(level() instanceof ServerLevel level)) return;
            if (!summonedGuard && !actionUnlocked(player, NpcAction.CHALLENGE)) return;
            if (player.getAbilities().instabuild) {
                player.sendSystemMessage(Component.translatable("gui.ascension.npc.survival_required")); return;
            }
            final NpcProfile.Personality profile = profilePersonality();
            final boolean required = summonedGuard || relationship(player, profile).respect() <= -40;
            if (!summonedGuard && required != mortal) {
                showDialogue(player, required
                        ? "There will be no friendly duel between us. This would be a fight to the death."
                        : "Our differences do not warrant a mortal confrontation.");
                return;
            }
            interruptDailyCultivation();
            endSocialEncounter();
            challengedBy = player.getUUID();
            encounterType = required ? NpcEncounterType.MORTAL : NpcEncounterType.FRIENDLY;
            encounterTicks = 0;
            if (!summonedGuard) {
                relationship(player, profile).challenged(profile.challengeRespect());
            }
            setTarget(player);
            setAggressive(true);
            triggerAnim("actions", "greet");
            // A young master in a mortal fight starts its reinforcement countdown and taunts right
            // away.
            if (required && getNpcType().equals("young_master") && !reinforcementSummoned) {
                reinforcementTicks = NpcProfile.load(level, getNpcType()).summonDelayTicks();
                taunt(player);
            }
            player.sendSystemMessage(Component.literal(required
                    ? getName().getString() + ": This confrontation is to the death!"
                    : getName().getString() + ": An honourable duel begins. Surrender by sneaking and interacting."));
        }
    }

    /**
     * Clears every encounter field and drops the target, aggression and current path, leaving the
     * NPC free to resume its idle goals.
     */
    private void endEncounter() {
        challengedBy = null; encounterType = NpcEncounterType.NONE; encounterTicks = 0;
        setTarget(null); setAggressive(false); getNavigation().stop();
    }

    /**
     * Valid only in a friendly duel: it applies the withdrawal respect change and ends the
     * encounter.
     */
    public void withdraw(final ServerPlayer player) {
        if (!isFriendlyDuelWith(player)) return;
        final NpcProfile.Personality personality = profilePersonality();
        relationship(player, personality).withdrew(personality.withdrawRespect());
        endEncounter(); player.sendSystemMessage(Component.translatable("gui.ascension.npc.challenge_ended"));
    }

    /**
     * Plays the strike animation only for hits that actually landed.
     */
    @Override public boolean doHurtTarget(final ServerLevel level, final Entity target) {
        final boolean success = super.doHurtTarget(level, target);
        if (success) triggerAnim("actions", "attack");
        return success;
    }

    /**
     * Hits from the current challenger count as sparring and cost no respect; other player hits on
     * a non-guard lower respect. Any successful hit, even a lethal one, interrupts cultivation and
     * socialising, while the hurt animation plays only if the NPC survives.
     */
    @Override public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        final boolean sparringAttack = source.getEntity() instanceof ServerPlayer attacker && isChallenger(attacker);
        final boolean success = super.hurtServer(level, source, amount);
        if (success) {
            interruptDailyCultivation();
            endSocialEncounter();
        }
        if (success && isAlive()) {
            triggerAnim("actions", "hurt");
            if (source.getEntity() instanceof ServerPlayer player && !sparringAttack && !summonedGuard) {
                final NpcProfile.Personality personality = profilePersonality();
                relationship(player, personality).attacked(level.getGameTime(), personality.attackRespect());
            }
        }
        return success;
    }

    /**
     * deathTime is still 0 on the first death tick, so the die animation is triggered once, from
     * the server.
     */
    @Override protected void tickDeath() {
        if (deathTime == 0 && !level().isClientSide()) triggerAnim("actions", "die");
        super.tickDeath();
    }

    /**
     * The movement controller blends over 5 ticks. Any daily activity overrides motion; otherwise
     * the NPC idles when still and runs rather than walks while aggressive. The actions controller
     * plays nothing by itself and only runs the named clips fired through triggerAnim.
     */
    @Override public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("movement", 5, state -> state.setAndContinue(
                switch (getDailyActivity()) {
                    case CULTIVATION_ENTER -> CULTIVATION_ENTER;
                    case MEDITATION -> MEDITATION;
                    case QI_CIRCULATION -> QI_CIRCULATION;
                    case CULTIVATION_EXIT -> CULTIVATION_EXIT;
                    case NONE -> !state.isMoving() ? IDLE : isAggressive() ? RUN : WALK;
                })));
        controllers.add(new AnimationController<>("actions", 0, state -> PlayState.STOP)
                .triggerableAnim("greet", RawAnimation.begin().thenPlay("misc.greet"))
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("attack.palm_strike"))
                .triggerableAnim("hurt", RawAnimation.begin().thenPlay("misc.hurt"))
                .triggerableAnim("die", RawAnimation.begin().thenPlay("misc.die"))
                .triggerableAnim("taunt", RawAnimation.begin().thenPlay("misc.taunt"))
                .triggerableAnim("summon", RawAnimation.begin().thenPlay("misc.summon"))
                .triggerableAnim("teach", RawAnimation.begin().thenPlay("misc.hand_seal")));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * Technique id fixed at creation, with a kill count and completion flag that change in place;
     * all three are written into the NPC's save data.
     */
    private static final class TrialProgress {
        private final String technique; private int kills; private boolean completed;
        private TrialProgress(final String technique, final int kills, final boolean completed) { this.technique = technique; this.kills = kills; this.completed = completed; }
    }

    public enum NpcEncounterType { NONE, FRIENDLY, MORTAL }
}
