// Stand-in for Minecraft's net.minecraft.world.entity.Mob (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

/** A living entity with AI: its goal selectors run each tick, then navigation and look control. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean aggressive;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() { }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    @Override public void aiStep() {
        super.aiStep();
        if (!noAi && !isDeadOrDying() && level() instanceof ServerLevel) {
            sensing.tick();
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
            lookControl.tick();
        }
    }

    /**
     * Returns the data untouched, unlike Minecraft, which also gives the mob a random follow-range
     * bonus and sometimes makes it left-handed.
     */
    @Nullable public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                                  @Nullable SpawnGroupData data) {
        return data;
    }

    @Override public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Hits the target with this mob's attack damage. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Only the plain attack damage is dealt here, with no enchantment bonus or knockback as in
        // Minecraft.
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0F;
        boolean hurt = target.hurtServer(level, level.damageSources().mobAttack(this), damage);
        if (hurt) setLastHurtMob(target);
        return hurt;
    }

    @Nullable private Entity lastHurtMob;
    public void setLastHurtMob(Entity entity) { lastHurtMob = entity; }
    @Nullable public Entity getLastHurtMob() { return lastHurtMob; }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        double reach = getBbWidth() * 2.0 * getBbWidth() * 2.0 + entity.getBbWidth();
        return distanceToSqr(entity) <= Math.max(reach, 4.0);
    }

    @Nullable public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public Sensing getSensing() { return sensing; }
    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean removeWhenFarAway(double distance) { return true; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    /**
     * Always false here, unlike Minecraft, where a burning mob reports true.
     */
    public boolean isOnFire() { return false; }
    /**
     * Rain is not checked here, unlike Minecraft, where standing in rain also counts.
     */
    public boolean isInWaterOrRain() { return isInWater(); }
    public int getMaxHeadYRot() { return 75; }
    public int getHeadRotSpeed() { return 10; }

    @Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); }

    @Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); }
}
