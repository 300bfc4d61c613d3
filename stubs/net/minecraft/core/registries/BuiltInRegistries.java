// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (the game can't be had here): only the registries the mod names.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/**
 * The static registries, filled at registration (RegisterEvent). {@link #REGISTRY} holds every static
 * registry, the mod's own (NewRegistryEvent) included.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

    /**
     * Declared as a plain Registry in this stub, unlike Minecraft, where ITEM, BLOCK, FLUID and
     * ENTITY_TYPE are DefaultedRegistry fields; here make only sets a default key on a
     * MappedRegistry.
     */
    public static final Registry<Item> ITEM = make(Registries.ITEM, "air");
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air");
    public static final Registry<Fluid> FLUID = make(Registries.FLUID, "empty");
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, "pig");
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT, null);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = make(Registries.POINT_OF_INTEREST_TYPE, null);
    public static final Registry<MapCodec<? extends LootItemFunction>> LOOT_FUNCTION_TYPE = make(Registries.LOOT_FUNCTION_TYPE, null);

    private BuiltInRegistries() {}

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        if (defaultPath != null) registry.defaultKey(Identifier.withDefaultNamespace(defaultPath));
        addRegistry(registry);
        return registry;
    }

    /** Adds a static registry (one the mod creates in NewRegistryEvent, say) to {@link #REGISTRY}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addRegistry(Registry<?> registry) {
        // A registry whose key is already present is skipped quietly here, whereas Minecraft's
        // MappedRegistry throws when a duplicate key is registered.
        if (REGISTRY.containsKey(registry.key().identifier())) return;
        ((MappedRegistry) REGISTRY).register(ResourceKey.create((ResourceKey) REGISTRY.key(), registry.key().identifier()), registry);
    }
}
