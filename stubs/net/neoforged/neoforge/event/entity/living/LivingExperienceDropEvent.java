// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

/** Posted with the experience a dying entity gives. */
public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    @Nullable private final Player attackingPlayer;
    private final int originalExperience;
    private int droppedExperience;

    public LivingExperienceDropEvent(LivingEntity entity, @Nullable Player attackingPlayer, int originalExperience) {
        super(entity);
        this.attackingPlayer = attackingPlayer;
        this.originalExperience = originalExperience;
        this.droppedExperience = originalExperience;
    }

    @Nullable public Player getAttackingPlayer() { return attackingPlayer; }
    public int getOriginalExperience() { return originalExperience; }
    public int getDroppedExperience() { return droppedExperience; }
    public void setDroppedExperience(int experience) { this.droppedExperience = experience; }
}
