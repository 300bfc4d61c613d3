package net.dorrinor.ascension.api.ascension.core.progression;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Implementations run through ProgressActionList receive that list's holderId as uuid, not their
 * own getUniqueId().
 */
public interface ProgressAction {

    UUID getUniqueId();

    /// Perform the action.
    void run(UUID uuid, OriginSource source, Identifier identifier, Object context, ProgressDirection direction, String seed);

    /// A list of descriptions to display to players.
    default List<ProgressActionDescription> getDescriptions(RegistryAccess access) {
        // Actions show nothing to players unless they override this.
        return List.of();
    }

    /// Returns Type of the action.
    ProgressActionType getType();
}
