// Stand-in for NeoForge's net.neoforged.neoforge.event.EventHooks (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import org.jetbrains.annotations.Nullable;

/** The NeoForge hooks the mod calls directly. */
public final class EventHooks {
    private EventHooks() { }

    /** Finishes a mob's spawn setup (no spawn event listeners here, so this is the mob's own finalizeSpawn). */
    @Nullable public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
                                                           EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        // NeoForge first posts a FinalizeSpawnEvent and skips the mob's finalizeSpawn when a
        // listener cancels it.
        return mob.finalizeSpawn(level, difficulty, reason, data);
    }
}
