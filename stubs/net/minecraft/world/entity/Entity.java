// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.capabilities.EntityCapability;

/** A thing in a level: keeps position, rotation, motion, synched data and tags. No physics. */
public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    /** No gravity is simulated here: an entity stands on the ground unless something sets otherwise. */
    private boolean onGround = true;
    @Nullable private RemovalReason removalReason;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private final Set<String> tags = new HashSet<>();
    public int tickCount;
    @Nullable private Component customName;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean noGravity, invisible, shiftKeyDown, inWater, inLava;
    public boolean noPhysics;
    /** The fluid the entity stands in and the one at its eyes (set by whoever places it in a fluid; none by default). */
    @Nullable public net.neoforged.neoforge.fluids.FluidType fluidType, eyeFluidType;
    public boolean hurtMarked;
    public double fallDistance;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    protected abstract void readAdditionalSaveData(ValueInput input);

    /** What the game calls when it stores the entity (with its chunk, or a player's file), and when it reads it back; NeoForge adds the attachments. */
    public void saveWithoutId(ValueOutput output) { addAdditionalSaveData(output); serializeAttachments(output); }

    public void load(ValueInput input) { readAdditionalSaveData(input); deserializeAttachments(input); }

    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> accessor) { }

    /** One game tick: remembers the old position and counts the tick. */
    public void tick() {
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    @Nullable public MinecraftServer getServer() { return level instanceof ServerLevel server ? server.getServer() : null; }

    // --- capabilities ---
    @Nullable public <T, C> T getCapability(EntityCapability<T, C> capability, @Nullable C context) { return capability.getCapability(this, context); }
    @Nullable public <T> T getCapability(EntityCapability<T, Void> capability) { return capability.getCapability(this, null); }

    // --- position and rotation ---
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getX(double scale) { return x + getBbWidth() * scale; }
    public double getZ(double scale) { return z + getBbWidth() * scale; }
    public double getY(double scale) { return y + getBbHeight() * scale; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setOldPosAndRot() { xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void snapTo(Vec3 pos, float yRot, float xRot) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }
    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }
    public void snapTo(BlockPos pos, float yRot, float xRot) { snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { snapTo(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    /** Moves the entity into the level (out of its old one) and to the position and rotation. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        // Relatives and setCamera are ignored, so coordinates are always absolute; the game
        // applies each flagged coordinate relative to the current one.
        if (this.level != level) {
            this.level.removeEntityFromLevel(this);
            level.addFreshEntity(this);
        }
        snapTo(x, y, z, yRot, xRot);
        return true;
    }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * Returns the body yaw, and the setter below does nothing; the game's Entity returns 0 here
     * and only LivingEntity tracks head rotation.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) { }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * Always 0.85 of the height here; the game reads the eye height set on the entity type, which
     * only defaults to that ratio.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    /**
     * partialTick is ignored here and in the two methods below; the game interpolates between the
     * old and current position or rotation.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public Vec3 getPosition(float partialTick) { return position(); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }
    public Vec3 getForward() { return getLookAngle(); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }
    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 motion) { setDeltaMovement(deltaMovement.add(motion)); }
    public void push(double x, double y, double z) { addDeltaMovement(new Vec3(x, y, z)); }
    public void push(Vec3 motion) { addDeltaMovement(motion); }
    /**
     * Adds the motion straight to the position; the game's move checks collisions with blocks and
     * entities.
     */
    public void move(MoverType type, Vec3 motion) { setPos(x + motion.x, y + motion.y, z + motion.z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInWater() { return inWater; }
    public boolean isInLava() { return inLava; }
    /** As set, or else the fluid of the block at the feet (at the eyes). */
    public boolean isInFluidType(net.neoforged.neoforge.fluids.FluidType type) { return type == fluidType || type == fluidTypeAt(blockPosition()); }
    public boolean isEyeInFluidType(net.neoforged.neoforge.fluids.FluidType type) { return type == eyeFluidType || type == fluidTypeAt(BlockPos.containing(getEyePosition())); }
    private net.neoforged.neoforge.fluids.@Nullable FluidType fluidTypeAt(BlockPos pos) { return level.getBlockState(pos).getFluidState().getType().getFluidType(); }
    public EntityFluidInteraction getFluidInteraction() { return new EntityFluidInteraction(this); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    /**
     * Follows the shift key here; the game's isCrouching checks for the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSpectator() { return false; }
    public boolean isAttackable() { return true; }
    /**
     * The game's Entity returns false here, leaving picking to subclasses; this stub makes every
     * entity that is not removed pickable.
     */
    public boolean isPickable() { return !isRemoved(); }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean isAlive() { return !isRemoved(); }
    /**
     * Always false here; the game's takes it from the entity type.
     */
    public boolean fireImmune() { return false; }
    public float getPickRadius() { return 0.0F; }
    /**
     * Always true here; the game's compares the distance against a range scaled from the bounding
     * box size.
     */
    public boolean shouldRenderAtSqrDistance(double distanceSqr) { return true; }

    // --- vehicles ---
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public List<Entity> getPassengers() { return passengers; }
    /**
     * Always succeeds here; the game returns false when already riding that vehicle or when riding
     * it would form a loop.
     */
    public boolean startRiding(Entity other) { stopRiding(); vehicle = other; other.passengers.add(this); return true; }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }

    // --- names ---
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    /**
     * Returns the bare name here; the game's adds team formatting and a hover event.
     */
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public void sendSystemMessage(Component message) { }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // --- damage and removal ---
    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);
    /**
     * Only removal makes an entity invulnerable here; the game also checks the invulnerable flag,
     * fire immunity and damage-type tags.
     */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isRemoved(); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * Always dismounts here; the game dismounts the entity only for reasons that destroy it and
     * also notifies the level's entity tracking.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        stopRiding();
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }
    public void discard() { remove(RemovalReason.DISCARDED); }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean shouldDestroy() { return destroy; }
    }
}
