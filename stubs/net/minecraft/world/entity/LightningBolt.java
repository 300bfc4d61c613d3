// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** A lightning strike: on its first tick it hurts the living entities within 3 blocks by its damage, then it goes away. */
public class LightningBolt extends Entity {
    private float damage = 5.0F;
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void setDamage(float damage) { this.damage = damage; }
    public float getDamage() { return damage; }
    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void setCause(@Nullable ServerPlayer cause) { this.cause = cause; }
    @Nullable public ServerPlayer getCause() { return cause; }

    @Override public void tick() {
        super.tick();
        if (tickCount == 1 && !visualOnly && level() instanceof ServerLevel server) {
            // Only living entities are hurt, straight through hurtServer and with no fire, unlike
            // Minecraft, which calls thunderHit on each entity caught and also sets it alight.
            for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0, 6.0, 3.0), LivingEntity::isAlive)) {
                entity.hurtServer(server, server.damageSources().lightningBolt(), damage);
            }
        }
        if (--life < 0) discard();
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) { }
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) { }
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) { }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
