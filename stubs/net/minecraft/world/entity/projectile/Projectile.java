// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** An entity thrown or shot by an owner. */
public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(@Nullable Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel server) cachedOwner = server.getEntity(ownerUUID);
        return cachedOwner;
    }

    public boolean ownedBy(@Nullable Entity entity) { return entity != null && entity.getUUID().equals(ownerUUID); }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // The inaccuracy argument is ignored, so there is no random spread, while Minecraft adds
        // spread scaled by it and turns the entity to face its motion.
        setDeltaMovement(new net.minecraft.world.phys.Vec3(x, y, z).normalize().scale(velocity));
    }

    /** Sets off with the shooter's rotation and a share of its motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double f = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double g = -Math.sin(Math.toRadians(xRot + zOffset));
        double h = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        shoot(f, g, h, velocity, inaccuracy);
        net.minecraft.world.phys.Vec3 motion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(motion.x, shooter.onGround() ? 0.0 : motion.y, motion.z));
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) { }
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) { }
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) { }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
