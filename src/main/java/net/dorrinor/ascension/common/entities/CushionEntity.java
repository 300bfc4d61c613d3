/*
 * An entity used as a seat. The server notes once it has carried a rider and removes it on the
 * first tick after that rider leaves.
 */
package net.dorrinor.ascension.common.entities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A seat: a player who uses it sits on it (drawn in the sitting pose), and it is removed on the
 * server once its rider gets off.
 */
public class CushionEntity extends Entity {
    /**
     * Set once a passenger is seen, so a new cushion nobody has sat on is not discarded on its
     * first tick. It is not saved.
     */
    private boolean occupied;

    public CushionEntity(EntityType<CushionEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (!getPassengers().isEmpty()) occupied = true;
        else if (occupied) discard();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Refuses when someone already sits on it or when the player is already riding something.
        if (!getPassengers().isEmpty() || player.isPassenger()) return InteractionResult.PASS;
        // The client returns SUCCESS without mounting so the hand swings; only the server calls
        // startRiding.
        if (!level().isClientSide()) player.startRiding(this);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false ignores all damage, so hits never break the cushion.
        return false;
    }
}
