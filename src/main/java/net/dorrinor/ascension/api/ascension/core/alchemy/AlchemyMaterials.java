/*
 * Maps items to alchemy materials. The MATERIAL data map gives an item a provider, whose codec
 * dispatches on a type drawn from PROVIDER_TYPE_REGISTRY. resolve reads the stack's data map entry
 * and asks that provider to build a material for the stack and context. A missing provider, a null
 * material or an empty material all collapse to Optional.empty(), so callers only see usable
 * materials.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.RegistryBuilder;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;

/**
 * Which items are alchemy materials: the item data map "ascension:alchemy_material"
 * (data/&lt;ns&gt;/data_maps/item/alchemy_material.json) gives each one a provider, dispatched on its
 * "type" through the provider type registry.
 */
public final class AlchemyMaterials {
    /**
     * Only the registry object is built here; it holds the provider types that the provider codec
     * dispatches on.
     */
    public static final Registry<CodecType<AlchemyMaterialProvider>> PROVIDER_TYPE_REGISTRY =
            new RegistryBuilder<CodecType<AlchemyMaterialProvider>>(
                    ResourceKey.createRegistryKey(AscensionCraft.prefix("alchemy_material_provider_type"))).create();

    /**
     * Both codecs are wrapped in lazyInitialized, so AlchemyMaterialProvider.CODEC is first read
     * when the map is decoded, not when this field is built.
     */
    public static final DataMapType<net.minecraft.world.item.Item, AlchemyMaterialProvider> MATERIAL = DataMapType.builder(
                    AscensionCraft.prefix("alchemy_material"), Registries.ITEM,
                    Codec.lazyInitialized(() -> AlchemyMaterialProvider.CODEC))
            .synced(Codec.lazyInitialized(() -> AlchemyMaterialProvider.CODEC), false)
            .build();

    private AlchemyMaterials() {
    }

    /** Empty for an empty stack, an item with no provider, or a provider that gives nothing. */
    public static Optional<AlchemyMaterial> resolve(ItemStack stack, AlchemyContext context) {
        if (stack == null || stack.isEmpty()) return Optional.empty();
        // Reads this item's entry in the data map; items not listed in any alchemy_material.json
        // give null.
        AlchemyMaterialProvider provider = stack.getData(MATERIAL);
        if (provider == null) return Optional.empty();
        // A null context is replaced with EMPTY so providers never receive null.
        AlchemyMaterial material = provider.resolve(stack, context == null ? AlchemyContext.EMPTY : context);
        return material == null || material.isEmpty() ? Optional.empty() : Optional.of(material);
    }
}
