/*
 * Decides whether a mob gets one trait and rolls that trait. The codec reads the trait reference
 * and the chance from data. generateInstance then checks the chance, resolves the reference
 * against the registries and rolls the definition into a ResolvedMobTrait. A null result means the
 * mob gets nothing from this entry.
 */
package net.dorrinor.ascension.configuration.mobs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinition;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitReference;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitRoll;
import net.dorrinor.ascension.configuration.mob_traits.RollableMobTraitDefinition;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.ResolvedMobTrait;

import org.jspecify.annotations.Nullable;

/**
 * A trait a mob may get: the trait definition's id and the chance (0..1, default 1) that it is
 * given.
 */
public record PotentialTrait(MobTraitReference trait, double chance) {
    /**
     * A chance outside 0..1 fails decoding, and an omitted chance reads as 1.
     */
    public static final Codec<PotentialTrait> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            MobTraitReference.CODEC.fieldOf("trait").forGetter(PotentialTrait::trait),
            Codec.doubleRange(0.0D, 1.0D).optionalFieldOf("chance", 1.0D).forGetter(PotentialTrait::chance)
    ).apply(instance, PotentialTrait::new));

    /**
     * Rolls the chance, then the trait's paths and skills. Null when the chance fails or no
     * definition is loaded under the id; a definition that does not roll gives an empty roll.
     */
    public @Nullable ResolvedMobTrait generateInstance(RandomSource random, RegistryAccess access) {
        // A chance of 1 draws no random number. Otherwise nextDouble falls in [0, 1), so with
        // chance 0.25 a draw of 0.3 fails and a draw of 0.1 passes.
        if (chance < 1.0D && random.nextDouble() >= chance) return null;
        MobTraitDefinition definition = trait.resolve(access);
        if (definition == null) return null;
        MobTraitRoll roll = definition instanceof RollableMobTraitDefinition rollable ? rollable.roll(random) : MobTraitRoll.EMPTY;
        return new ResolvedMobTrait(trait, roll);
    }
}
