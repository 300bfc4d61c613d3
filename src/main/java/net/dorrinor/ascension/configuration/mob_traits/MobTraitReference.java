/*
 * Stores a trait by its bare id and looks it up later against a registry access. The codec reads
 * and writes only the id, so an unknown id shows up only when resolve returns null, never at
 * decode time.
 */
package net.dorrinor.ascension.configuration.mob_traits;

import com.mojang.serialization.Codec;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.configuration.ConfigurationRegistries;

import org.jspecify.annotations.Nullable;

/**
 * The id of a trait definition in the mob trait datapack registry.
 */
public record MobTraitReference(Identifier id) {
    public static final Codec<MobTraitReference> CODEC = Identifier.CODEC.xmap(MobTraitReference::new, MobTraitReference::id);

    /**
     * The definition under this id, or null when none is loaded.
     */
    public @Nullable MobTraitDefinition resolve(RegistryAccess access) {
        return CoreRegistries.safeAccess(ConfigurationRegistries.MOB_TRAIT_REGISTRY, id, access);
    }
}
