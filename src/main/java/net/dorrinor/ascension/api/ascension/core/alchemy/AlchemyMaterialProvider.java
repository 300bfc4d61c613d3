/*
 * Resolves item stacks into alchemy materials through interchangeable providers; the codec stores
 * each provider's registered type name and decodes through that type's own codec.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import com.mojang.serialization.Codec;

import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;

public interface AlchemyMaterialProvider {
    CodecType<AlchemyMaterialProvider> getType();

    AlchemyMaterial resolve(ItemStack stack, AlchemyContext context);

    Codec<AlchemyMaterialProvider> CODEC = AlchemyMaterials.PROVIDER_TYPE_REGISTRY.byNameCodec()
            .dispatch(AlchemyMaterialProvider::getType, CodecType::codec);
}
