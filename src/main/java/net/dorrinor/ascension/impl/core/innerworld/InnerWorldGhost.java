package net.dorrinor.ascension.impl.core.innerworld;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The player-sized living entity registered as "ascension:inner_world_ghost".
 */
public class InnerWorldGhost extends LivingEntity {
    public InnerWorldGhost(EntityType<InnerWorldGhost> type, Level level) {
        super(type, level);
    }

    // The body a player leaves standing while inside their inner world: it carries its owner's id
    // and name, so clients can dress it in the owner's skin.
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(InnerWorldGhost.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<String> OWNER_NAME =
            SynchedEntityData.defineId(InnerWorldGhost.class, EntityDataSerializers.STRING);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
        builder.define(OWNER_NAME, "");
    }

    public void setOwner(ServerPlayer owner) {
        entityData.set(OWNER, Optional.of(owner.getUUID()));
        entityData.set(OWNER_NAME, owner.getName().getString());
    }

    public Optional<UUID> getOwnerId() {
        return entityData.get(OWNER);
    }

    public String getOwnerName() {
        return entityData.get(OWNER_NAME);
    }

    // A ghost whose chunk was unloaded when its owner came back was not found to be discarded; it
    // goes when it next ticks, as its owner's session no longer names it.
    @Override
    public void tick() {
        super.tick();
        InnerWorldPlots.Plot plot = level().isClientSide() ? null : getOwnerId().map(InnerWorldPlots::get).orElse(null);
        if (plot != null && (plot.session == null || !getUUID().equals(plot.session.ghost))) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        getOwnerId().ifPresent(id -> output.putString("owner", id.toString()));
        output.putString("owner_name", getOwnerName());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        String owner = input.getStringOr("owner", "");
        entityData.set(OWNER, owner.isEmpty() ? Optional.empty() : Optional.of(UUID.fromString(owner)));
        entityData.set(OWNER_NAME, input.getStringOr("owner_name", ""));
    }
}
