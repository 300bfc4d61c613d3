/*
 * A passive animal with one synced integer that holds its colour as a RatVariant id. A new rat
 * rolls its colour in finalizeSpawn. The id is saved under "Variant" and read back on load, and
 * clients read the same synced id through getVariant. Breeding is off. One GeckoLib controller
 * switches between a looping walk and idle animation by whether the rat moves.
 */
package net.dorrinor.ascension.common.entities.rat;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A small animal in one of four colours, rolled when it spawns, synced to clients and saved.
 */
public class TreasureRatEntity extends Animal implements GeoEntity {
    /**
     * Holds the variant's id, not the enum, so getVariant maps it back through byId and an unknown
     * id becomes JADE.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(TreasureRatEntity.class, EntityDataSerializers.INT);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("misc.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("move.walk");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public TreasureRatEntity(EntityType<? extends TreasureRatEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 8 max health and 0.3 movement speed, on top of the default mob attributes.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 8).add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers go first: floating in water comes before strolling, looking at players
        // within 6 blocks, and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The accessor has to be defined here before get or set can use it. A new rat is JADE
        // until its spawn roll.
        builder.define(VARIANT, RatVariant.JADE.getId());
    }

    public RatVariant getVariant() {
        return RatVariant.byId(entityData.get(VARIANT));
    }

    public void setVariant(RatVariant variant) {
        entityData.set(VARIANT, variant.getId());
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                                  @Nullable SpawnGroupData data) {
        RatVariant[] variants = RatVariant.values();
        // Each of the four colours comes up with chance 1 in 4. Rats loaded from a save keep their
        // stored colour instead.
        setVariant(variants[random.nextInt(variants.length)]);
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Variant", getVariant().getId());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as 0, which is JADE, and unknown ids also fall back to JADE through
        // byId.
        setVariant(RatVariant.byId(input.getIntOr("Variant", 0)));
    }

    /** It doesn't breed: no food, no offspring. */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // No offspring is ever made, matching isFood refusing every item.
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 5 ticks when it switches; WALK loops while the rat moves, IDLE otherwise.
        controllers.add(new AnimationController<>("movement", 5, state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // GeckoLib keeps this rat's animation state in the cache created when the entity is built.
        return cache;
    }
}
