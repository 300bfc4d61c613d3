// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** An animal that may have an owner. */
public abstract class TamableAnimal extends Animal {
    @Nullable private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    @Nullable public UUID getOwnerReference() { return ownerUUID; }
    public void setOwner(@Nullable LivingEntity owner) { ownerUUID = owner == null ? null : owner.getUUID(); }
    /**
     * Tame here means an owner is set; Minecraft keeps a separate tame flag.
     */
    public boolean isTame() { return ownerUUID != null; }
    public boolean isOwnedBy(LivingEntity entity) { return entity.getUUID().equals(ownerUUID); }
}
