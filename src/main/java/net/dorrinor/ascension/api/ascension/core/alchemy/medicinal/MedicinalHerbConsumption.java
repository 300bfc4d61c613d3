/*
 * Builds a medicinal profile directly from one herb stack and applies it to a living consumer.
 * profile resolves the stack's alchemy material and wraps its substance in a single-substance
 * composition. It runs that composition through MedicinalEffectResolver, then appends any direct
 * effects carried by an attached herb material. consume hands the resulting profile to
 * MedicinalConsumptionService, and only does so on a server level.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyContext;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterials;
import net.dorrinor.ascension.impl.datapack.alchemy.AlchemyMaterialProviders;

/** Direct herb profile/consumption bridge. */
public final class MedicinalHerbConsumption {
    private MedicinalHerbConsumption() {}

    public static MedicinalProfile profile(ItemStack stack, RegistryAccess registries) {
        // These inputs give the same empty profile as a stack that has no alchemy material.
        if (stack == null || stack.isEmpty() || registries == null) {
            return new MedicinalProfile(MedicinalComposition.EMPTY, List.of());
        }
        return AlchemyMaterials.resolve(stack, AlchemyContext.EMPTY)
                .map(material -> {
                    MedicinalComposition composition = MedicinalComposition.of(material.substance());
                    MedicinalProfile resolved = MedicinalEffectResolver.resolve(composition, registries);
                    List<MedicinalProfile.Effect> effects = new ArrayList<>(resolved.effects());
                    // Direct effects are appended after the resolved ones, and MedicinalProfile
                    // keeps only the first 32. If the resolver already produced 32 effects, the
                    // herb's direct effects are cut.
                    Object attached = stack.getData(AlchemyMaterials.MATERIAL);
                    if (attached instanceof AlchemyMaterialProviders.Herb herb) {
                        effects.addAll(herb.directEffects());
                    }
                    return new MedicinalProfile(composition, effects);
                }).orElseGet(() -> new MedicinalProfile(MedicinalComposition.EMPTY, List.of()));
    }

    public static void consume(ItemStack stack, LivingEntity consumer) {
        // On a client level this returns without doing anything. Nothing here removes the item
        // from the stack.
        if (stack.isEmpty() || !(consumer.level() instanceof ServerLevel level)) return;
        MedicinalConsumptionService.consume(profile(stack, level.registryAccess()), consumer, false);
    }
}
