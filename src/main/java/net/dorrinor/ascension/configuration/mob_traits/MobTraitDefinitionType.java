/*
 * Base for mob trait types; MOB_TRAIT_CODEC decodes a type id through the registry's name codec
 * and then the rest with that type's codec, and encodes by asking each definition for its type.
 */
package net.dorrinor.ascension.configuration.mob_traits;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.configuration.ConfigurationRegistries;

public abstract class MobTraitDefinitionType {
    public static Codec<MobTraitDefinition> MOB_TRAIT_CODEC =
            ConfigurationRegistries.MOB_TRAIT_TYPES.byNameCodec().dispatch(MobTraitDefinition::getType, MobTraitDefinitionType::codec);

    /**
     * @return The codec associated with this mob trait type.
     */
    public abstract MapCodec<? extends MobTraitDefinition> codec();
}
