/*
 * Builds the herb table while the class initialises. Each herb call stores a HerbDefinition in the
 * HERBS map and queues a HerbPlantBlock of the same name in the PLANTS register. get can return
 * definitions as soon as the class loads, but the blocks exist only after register has attached
 * PLANTS to the mod event bus. A matching item is registered under the same name in ModItems.
 */
package net.dorrinor.ascension.common.herbs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.AscensionCraft;

/**
 * The mod's herbs (the ones ModItems has items for) and their plant blocks. Affinity needs name a
 * path by its last segment, e.g. {@code fire} matches a path {@code <ns>:elemental/fire}.
 */
public final class ModHerbs {

    public static final DeferredRegister.Blocks PLANTS = DeferredRegister.createBlocks("ascension");

    /**
     * Keeps the order in which the static block adds the herbs.
     */
    private static final Map<Identifier, HerbDefinition> HERBS = new LinkedHashMap<>();

    /**
     * Each support set lists the blocks a wild plant may grow on; WATER names the water block
     * itself.
     */
    private static final Set<Block> SOIL = Set.of(Blocks.GRASS_BLOCK, Blocks.DIRT);
    private static final Set<Block> ROCKY = Set.of(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.STONE, Blocks.CALCITE);
    private static final Set<Block> SCORCHED = Set.of(Blocks.SAND, Blocks.BASALT);
    private static final Set<Block> FROZEN = Set.of(Blocks.SNOW_BLOCK, Blocks.ICE, Blocks.PACKED_ICE);
    private static final Set<Block> WATER = Set.of(Blocks.WATER);
    private static final Set<Block> ROTTING = Set.of(Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.MUSHROOM_STEM, Blocks.DEEPSLATE);

    static {
        // The arguments are name, support blocks, wild chance, minimum qi capacity, affinity path
        // segment or null, highest age tier, and quality cap.
        herb("jade_dew_grass", SOIL, 0.6, 0, null, 2, HerbDefinition.Quality.FINE);
        // For example, ginseng has a 40% wild chance, no qi capacity minimum, no affinity need,
        // ages 0 to 5, and quality up to RARE.
        herb("ginseng", SOIL, 0.4, 0, null, 5, HerbDefinition.Quality.RARE);
        // Herbs with an affinity need 0.5 on the named path, set in herb(), on top of the
        // capacity.
        herb("fire_ginseng", SCORCHED, 0.35, 200, "fire", 5, HerbDefinition.Quality.RARE);
        herb("snow_ginseng", FROZEN, 0.35, 200, "ice", 5, HerbDefinition.Quality.RARE);
        herb("nine_sun_fire_root", SCORCHED, 0.15, 600, "fire", 5, HerbDefinition.Quality.PERFECT);
        herb("moonwell_jade_lotus", WATER, 0.2, 450, null, 5, HerbDefinition.Quality.PERFECT);
        // Frostglass lotus uses a set written in place: water or ice.
        herb("frostglass_lotus", Set.of(Blocks.WATER, Blocks.ICE), 0.25, 300, "ice", 4, HerbDefinition.Quality.RARE);
        herb("heavenly_thunder_peach", ROCKY, 0.1, 600, "lightning", 5, HerbDefinition.Quality.PERFECT);
        herb("lingzhi_mushroom", ROTTING, 0.35, 150, null, 5, HerbDefinition.Quality.RARE);
        herb("peach", SOIL, 0.5, 0, null, 3, HerbDefinition.Quality.FINE);
        herb("white_jade_orchid", ROCKY, 0.3, 250, null, 4, HerbDefinition.Quality.RARE);
        herb("blood_lingzhi_mushroom", ROTTING, 0.12, 600, null, 5, HerbDefinition.Quality.PERFECT);
    }

    private ModHerbs() {}

    private static void herb(String name, Set<Block> support, double chance, double capacity, String affinity,
                             int maxAgeTier, HerbDefinition.Quality cap) {
        Identifier id = AscensionCraft.prefix(name);
        // A null affinity gives an empty map, so only capacity applies; otherwise the segment is
        // prefixed into the mod's namespace and given the fixed minimum 0.5.
        Map<Identifier, HerbDefinition.Minimum> affinities =
                affinity == null ? Map.of() : Map.of(AscensionCraft.prefix(affinity), new HerbDefinition.Minimum(0.5));
        // A second put with the same id would replace the earlier definition, but the block
        // register below would reject a second registration of the same name.
        HERBS.put(id, new HerbDefinition(id, support, chance,
                new HerbDefinition.QiProfile(new HerbDefinition.Minimum(capacity), affinities), maxAgeTier, cap));
        // Plant blocks have no collision, break instantly and use grass sounds.
        PLANTS.registerBlock(name, HerbPlantBlock::new,
                BlockBehaviour.Properties.of().noCollision().instabreak().sound(SoundType.GRASS));
    }

    /** Null when no herb has this id. */
    public static HerbDefinition get(Identifier herbId) {
        // Only herbs added in the static block above can be found.
        return HERBS.get(herbId);
    }

    public static void register(IEventBus modEventBus) {
        // Until this runs, none of the plant blocks queued in the static block exist.
        PLANTS.register(modEventBus);
    }
}
