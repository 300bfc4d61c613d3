// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event: keeps the spawn placement rules registered per entity type. */
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public static final Map<EntityType<?>, SpawnPlacements.Data> PLACEMENTS = new HashMap<>();

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // With OR or AND and a rule already stored for the type, this stub keeps the old rule and
        // drops the new predicate, unlike NeoForge, which combines the two predicates by logical
        // or / and.
        if (operation == Operation.REPLACE || !PLACEMENTS.containsKey(type)) {
            PLACEMENTS.put(type, new SpawnPlacements.Data(placementType, heightmap, predicate));
        }
    }

    public enum Operation { OR, AND, REPLACE }
}
