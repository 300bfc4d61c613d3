/*
 * A sword copied from a player's held stack flies to a point the owner keeps steering with their
 * gaze, damages living entities it sweeps through, and flies back when control lapses. On the
 * server, command() sets the aim from the owner's look ray. tick() steers velocity toward that aim
 * with capped speed and acceleration, clips against blocks and calls hitEntities. Once recalling,
 * the destination becomes the owner's eye and the entity is discarded on arrival or after 120
 * ticks. command() must be called at least every 3 ticks or the sword recalls, and visualPose
 * smooths the rendered pose by wall-clock time.
 */
package net.dorrinor.ascension.common.entities.weapons;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.common.util.ModTags;

public final class ControlledSwordEntity extends Projectile {
    /**
     * Single-item copy of the launched sword; validWeapon and hidesHeldSword compare it against
     * the stack the owner currently holds.
     */
    private static final EntityDataAccessor<ItemStack> DATA_SWORD =
            SynchedEntityData.defineId(ControlledSwordEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Hand stored as 0 for main hand and any other value for off hand; see swordHand().
     */
    private static final EntityDataAccessor<Integer> DATA_HAND =
            SynchedEntityData.defineId(ControlledSwordEntity.class, EntityDataSerializers.INT);
    /**
     * Hotbar slot selected at launch, with -1 as the unset default; it is only checked for
     * main-hand swords.
     */
    private static final EntityDataAccessor<Integer> DATA_SLOT =
            SynchedEntityData.defineId(ControlledSwordEntity.class, EntityDataSerializers.INT);

    /**
     * MAX_SPEED caps steering velocity in blocks per tick and is also the reference speed for
     * damage scaling in hitEntities.
     */
    private static final double MAX_SPEED = 1.4;
    private static final double MIN_CONTROL_DISTANCE = 2.0;
    private static final double DEFAULT_MAX_CONTROL_DISTANCE = 18.0;
    private static final double DEFAULT_CONTROL_DISTANCE = 5.0;
    private static final double DISTANCE_STEP = 1.5;
    private static final double CONTROL_ACCELERATION = 0.26;
    private static final double RECALL_SPEED = 1.8;
    /**
     * Minimum gap in game ticks between two hits on the same target.
     */
    private static final int HIT_COOLDOWN = 12;

    /**
     * Last game time each target UUID was hit; stale entries are pruned once the map exceeds 128
     * entries.
     */
    private final Map<UUID, Long> hitTimes = new HashMap<>();
    private Vec3 aim = Vec3.ZERO;
    private int lastCommandTick;
    /**
     * Counts ticks since recall began; the entity is discarded after 120 of them.
     */
    private int recallTicks;
    private boolean recalling;
    private double controlDistance = DEFAULT_CONTROL_DISTANCE;
    private double maximumControlDistance = DEFAULT_MAX_CONTROL_DISTANCE;
    /**
     * Value in [0, 1] set by command; lower values make the aim lag the target and reduce steering
     * acceleration.
     */
    private double controlPrecision = 1.0;
    /**
     * Client-side smoothing state for visualPose; it stays null until the first call, which forces
     * a snap.
     */
    private Vec3 visualPosition;
    private float visualYaw;
    private float visualPitch;
    private long lastVisualFrame;

    public ControlledSwordEntity(EntityType<? extends ControlledSwordEntity> type, Level level) {
        super(type, level);
        // Movement is applied directly with setPos in tick, so block collision is handled by an
        // explicit clip there instead.
        this.noPhysics = true;
    }

    public ControlledSwordEntity(EntityType<? extends ControlledSwordEntity> type, ServerLevel level,
            Player owner, InteractionHand hand) {
        this(type, level);
        setOwner(owner);
        entityData.set(DATA_SWORD, owner.getItemInHand(hand).copyWithCount(1));
        entityData.set(DATA_HAND, hand == InteractionHand.MAIN_HAND ? 0 : 1);
        entityData.set(DATA_SLOT, owner.getInventory().getSelectedSlot());
        Vec3 look = owner.getLookAngle();
        Vec3 spawn = owner.getEyePosition().add(look.scale(1.5));
        setPos(spawn.x, spawn.y, spawn.z);
        // The aim starts at the spawn point so the first tick holds still, and the 3-tick command
        // grace period starts now.
        aim = position();
        lastCommandTick = tickCount;
    }

    public ControlledSwordEntity(EntityType<? extends ControlledSwordEntity> type, ServerLevel level,
            Player owner, InteractionHand hand, double lateralOffset) {
        this(type, level, owner, hand);
        if (lateralOffset != 0.0) {
            double yaw = Math.toRadians(owner.getYRot());
            // Horizontal unit vector to the player's right, so a positive offset shifts right; at
            // yaw 0 (facing +Z) it is (-1, 0, 0).
            Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
            Vec3 spawn = position().add(right.scale(lateralOffset));
            setPos(spawn.x, spawn.y, spawn.z);
            aim = position();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SWORD, ItemStack.EMPTY);
        builder.define(DATA_HAND, 0);
        builder.define(DATA_SLOT, -1);
    }

    public ItemStack sword() {
        return entityData.get(DATA_SWORD);
    }

    public InteractionHand swordHand() {
        return entityData.get(DATA_HAND) == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    public boolean hidesHeldSword(Player player) {
        return player == getOwner()
                && (swordHand() == InteractionHand.OFF_HAND
                || player.getInventory().getSelectedSlot() == entityData.get(DATA_SLOT))
                && ItemStack.isSameItemSameComponents(player.getItemInHand(swordHand()), sword());
    }

    /**
     * Each call moves at most 4 steps of 1.5 blocks and the result is clamped to [2, maximum]; for
     * example 5 + 3·1.5 = 9.5, while steps = 10 is treated as 4, giving 11. Calls during recall
     * are ignored.
     */
    public void adjustDistance(int steps) {
        if (!recalling && steps != 0) {
            controlDistance = Mth.clamp(controlDistance + Mth.clamp(steps, -4, 4)
                    * DISTANCE_STEP, MIN_CONTROL_DISTANCE, maximumControlDistance);
        }
    }

    // Smooths the rendered pose over real time; snaps after long pauses or large jumps.
    public VisualPose visualPose(Vec3 rawPosition, float yaw, float pitch) {
        long now = System.nanoTime();
        long elapsed = now - lastVisualFrame;
        // Snaps instead of smoothing on the first call, on a backwards clock, after a gap over 0.3
        // s, or on a jump longer than 10 blocks (squared distance 100).
        if (visualPosition == null || elapsed < 0L || elapsed > 300_000_000L
                || visualPosition.distanceToSqr(rawPosition) > 100.0) {
            visualPosition = rawPosition;
            visualYaw = yaw;
            visualPitch = pitch;
        } else {
            // Exponential approach with a 0.065 s time constant and elapsed time capped at 0.1 s:
            // a 1/60 s frame gives 1 − e^(−0.256) ≈ 0.23, and the cap gives about 0.79.
            float amount = (float) (1.0 - Math.exp(-Math.min(elapsed / 1_000_000_000.0, 0.1) / 0.065));
            visualPosition = visualPosition.lerp(rawPosition, amount);
            // The difference is wrapped so yaw turns the short way across ±180 degrees.
            visualYaw = Mth.wrapDegrees(visualYaw
                    + Mth.wrapDegrees(yaw - visualYaw) * amount);
            visualPitch = Mth.lerp(amount, visualPitch, pitch);
        }
        lastVisualFrame = now;
        return new VisualPose(visualPosition, visualYaw, visualPitch);
    }

    public record VisualPose(Vec3 position, float yaw, float pitch) {
    }

    public void command(Player player, double maximumDistance,
            double lateralOffset, double precision) {
        // Only the owner can steer, and only while the sword is not recalling; each accepted call
        // resets the 3-tick timeout checked in tick.
        if (recalling || player != getOwner()) {
            return;
        }
        // A non-finite limit keeps the previous one; a finite limit is floored at
        // MIN_CONTROL_DISTANCE.
        if (Double.isFinite(maximumDistance)) {
            maximumControlDistance = Math.max(MIN_CONTROL_DISTANCE, maximumDistance);
        }
        controlDistance = Math.min(controlDistance, maximumControlDistance);
        lastCommandTick = tickCount;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 target = eye.add(look.scale(controlDistance));
        HitResult hit = level().clip(new ClipContext(eye, target, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // When the look ray hits a block, the target is pulled 0.55 blocks back along the look
        // vector so it sits in front of the surface.
        target = hit.getType() == HitResult.Type.BLOCK
                ? hit.getLocation().subtract(look.scale(0.55))
                : target;
        if (lateralOffset != 0.0) {
            double yaw = Math.toRadians(player.getYRot());
            Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
            target = target.add(right.scale(lateralOffset));
            // Non-finite precision counts as 1. The blend runs from 0.3 at precision 0, where the
            // aim moves 30% toward the target per command, to 1.0 at precision 1, where it jumps
            // there.
            controlPrecision = Double.isFinite(precision)
                    ? Mth.clamp(precision, 0.0, 1.0) : 1.0;
            aim = aim.lerp(target, 0.3 + 0.7 * controlPrecision);
        } else {
            // Without a lateral offset, precision resets to full and the aim lands exactly on the
            // target.
            controlPrecision = 1.0;
            aim = target;
        }
    }

    public void recall() {
        recalling = true;
    }

    public boolean isRecalling() {
        return recalling;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Steering, collision and damage run only on the server.
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        // The sword is dropped outright when its owner is missing, dead, removed or in another
        // level.
        if (!(level() instanceof ServerLevel server) || !(getOwner() instanceof Player player)
                || !player.isAlive() || player.isRemoved() || player.level() != level()) {
            discard();
            return;
        }
        // Control lapses when no command arrives for more than 3 ticks or the owner no longer
        // holds the matching sword.
        if (!recalling && (tickCount - lastCommandTick > 3 || !validWeapon(player))) {
            recall();
        }
        if (recalling && ++recallTicks > 120) {
            discard();
            return;
        }
        Vec3 from = position();
        // Leash check from the owner's feet: with the default maximum of 18, a sword more than 23
        // blocks away is recalled.
        if (!recalling && from.distanceToSqr(player.position())
                > (maximumControlDistance + 5.0) * (maximumControlDistance + 5.0)) {
            recall();
        }
        // While recalling, the sword homes on a point 0.25 below the owner's eye and disappears
        // within 1 block of it.
        Vec3 destination = recalling
                ? player.getEyePosition().add(0.0, -0.25, 0.0) : aim;
        if (recalling && from.distanceToSqr(destination) < 1.0) {
            discard();
            return;
        }
        Vec3 delta = destination.subtract(from);
        double maxSpeed = recalling ? RECALL_SPEED : MAX_SPEED;
        // Desired velocity is a fraction of the remaining gap: 10 blocks away gives 3.8 while
        // steering, which is capped to 1.4.
        Vec3 desired = delta.scale(recalling ? 0.42 : 0.38);
        if (desired.lengthSqr() > maxSpeed * maxSpeed) {
            desired = desired.normalize().scale(maxSpeed);
        }
        Vec3 acceleration = desired.subtract(getDeltaMovement());
        // Steering acceleration is 0.26 at precision 1 and 0.195 at precision 0; recall uses a
        // fixed 0.4.
        double maxAcceleration = recalling ? 0.4
                : CONTROL_ACCELERATION * (0.75 + 0.25 * controlPrecision);
        if (acceleration.lengthSqr() > maxAcceleration * maxAcceleration) {
            acceleration = acceleration.normalize().scale(maxAcceleration);
        }
        Vec3 velocity = getDeltaMovement().add(acceleration);
        // Adding the acceleration to the current velocity can exceed the cap, so the speed is
        // limited again.
        if (velocity.lengthSqr() > maxSpeed * maxSpeed) {
            velocity = velocity.normalize().scale(maxSpeed);
        }
        Vec3 to = from.add(velocity);
        // Speed is captured before a block hit zeroes the velocity, so damage uses the speed at
        // impact.
        double movementSpeed = velocity.length();
        // A recalling sword skips block clipping and damage, so it passes through walls on its way
        // back.
        if (!recalling) {
            HitResult blockHit = level().clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                // The sword stops 0.08 blocks short of the hit point along its direction of
                // travel.
                to = blockHit.getLocation().subtract(velocity.lengthSqr() > 1.0E-6
                        ? velocity.normalize().scale(0.08) : Vec3.ZERO);
                velocity = Vec3.ZERO;
            }
            hitEntities(server, player, from, to, movementSpeed);
        }
        setPos(to.x, to.y, to.z);
        setDeltaMovement(velocity);
        // Rotation follows the final velocity; a near-zero velocity keeps the previous rotation.
        updateRotation(velocity);
    }

    private boolean validWeapon(Player player) {
        // A main-hand sword also requires that the hotbar slot has not changed since launch.
        if (swordHand() == InteractionHand.MAIN_HAND
                && player.getInventory().getSelectedSlot() != entityData.get(DATA_SLOT)) {
            return false;
        }
        ItemStack held = player.getItemInHand(swordHand());
        return held.is(ModTags.Items.CONTROLLABLE_SWORDS)
                && ItemStack.isSameItemSameComponents(held, sword());
    }

    private void updateRotation(Vec3 velocity) {
        if (velocity.lengthSqr() < 1.0E-4) {
            return;
        }
        double horizontal = velocity.horizontalDistance();
        // Yaw comes from atan2(x, z), and pitch is negative while moving upward.
        setYRot((float) Math.toDegrees(Math.atan2(velocity.x, velocity.z)));
        setXRot((float) -Math.toDegrees(Math.atan2(velocity.y, horizontal)));
    }

    private void hitEntities(ServerLevel server, Player owner, Vec3 from, Vec3 to, double speed) {
        // Below 0.22 blocks per tick, or with negligible movement, no damage is dealt.
        if (speed < 0.22 || from.distanceToSqr(to) < 1.0E-5) {
            return;
        }
        // The coarse query box covers the whole movement segment plus 0.35 blocks of margin.
        AABB sweep = getBoundingBox().expandTowards(to.subtract(from)).inflate(0.35);
        for (Entity entity : server.getEntities(this, sweep)) {
            // The owner, dead entities, allies and anything sharing the owner's root vehicle are
            // skipped, as are the owner's tamed pets below.
            if (!(entity instanceof LivingEntity target) || target == owner
                    || !target.isAlive()
                    || owner.isAlliedTo(target) || target.getRootVehicle() == owner.getRootVehicle()) {
                continue;
            }
            if (target instanceof TamableAnimal pet && pet.isOwnedBy(owner)) {
                continue;
            }
            // Precise test: the segment must start inside the target's box inflated by 0.3, or
            // pass through it.
            if (!target.getBoundingBox().inflate(0.3).contains(from)
                    && target.getBoundingBox().inflate(0.3).clip(from, to).isEmpty()) {
                continue;
            }
            long now = server.getGameTime();
            // An unseen target defaults to -1000, so its first hit always passes the cooldown.
            if (now - hitTimes.getOrDefault(target.getUUID(), -1_000L) < HIT_COOLDOWN) {
                continue;
            }
            hitTimes.put(target.getUUID(), now);
            ItemStack weapon = sword();
            DamageSource source = server.damageSources().playerAttack(owner);
            // Damage scales with the sword's speed.
            float damage = weaponDamage(weapon) * (float) Mth.clamp(0.5 + speed / MAX_SPEED * 0.65, 0.5, 1.15);
            damage = EnchantmentHelper.modifyDamage(server, weapon, target, source, damage);
            // Post-attack enchantment effects and particles happen only when the damage was
            // actually applied.
            if (target.hurtServer(server, source, damage)) {
                EnchantmentHelper.doPostAttackEffectsWithItemSource(server, target, source, weapon);
                server.sendParticles(ParticleTypes.CRIT, target.getX(),
                        target.getY() + target.getBbHeight() * 0.5,
                        target.getZ(), 5, 0.2, 0.2, 0.2, 0.08);
            }
        }
        if (hitTimes.size() > 128) {
            Iterator<Map.Entry<UUID, Long>> iterator = hitTimes.entrySet().iterator();
            // Only entries older than the cooldown are removed, so active cooldowns survive
            // pruning.
            long cutoff = server.getGameTime() - HIT_COOLDOWN;
            while (iterator.hasNext()) {
                if (iterator.next().getValue() < cutoff) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Damage is 1 plus every additive main-hand attack-damage modifier on the stack, floored at 1;
     * a +5 modifier gives 6.
     */
    private static float weaponDamage(ItemStack stack) {
        float damage = 1.0F;
        for (var entry : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY).modifiers()) {
            if (entry.attribute().is(Attributes.ATTACK_DAMAGE)
                    && entry.slot().test(EquipmentSlot.MAINHAND)
                    && entry.modifier().operation()
                    == AttributeModifier.Operation.ADD_VALUE) {
                damage += (float) entry.modifier().amount();
            }
        }
        return Math.max(1.0F, damage);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only superclass data is written; aim, distances, precision and hit times are not
        // persisted.
        super.addAdditionalSaveData(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Because control state is not saved, a loaded sword immediately recalls and then flies
        // home or is discarded if its owner is absent.
        recall();
    }
}
