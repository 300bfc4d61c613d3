/*
 * Sets up alchemy materials on the mod bus: it creates the provider-type registry, registers the
 * material data map, and defers the single "herb" provider type. register must be given the mod
 * event bus, or the deferred entries are never added to the registry created in registerRegistry.
 * A Herb is decoded through its map codec and turns any stack into an AlchemyMaterial built from
 * its substance and refinement difficulty.
 */
package net.dorrinor.ascension.impl.datapack.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyContext;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterial;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterialProvider;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterials;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalProfile;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;

/** The alchemy material provider types ("ascension:herb"), the provider registry and the material data map. */
@EventBusSubscriber(modid = "ascension")
public final class AlchemyMaterialProviders {
    /**
     * Entries go into the custom registry that registerRegistry creates, under the "ascension"
     * namespace.
     */
    public static final DeferredRegister<CodecType<AlchemyMaterialProvider>> PROVIDER_TYPES =
            DeferredRegister.create(AlchemyMaterials.PROVIDER_TYPE_REGISTRY, "ascension");

    /**
     * HERB.get() in Herb.getType works only after registration has run.
     */
    public static final DeferredHolder<CodecType<AlchemyMaterialProvider>, CodecType<AlchemyMaterialProvider>> HERB =
            PROVIDER_TYPES.register("herb", () -> new CodecType<>(Herb.CODEC));

    private AlchemyMaterialProviders() {
    }

    /**
     * Attaches the deferred register to the mod bus so its entries are added during registration.
     */
    public static void register(IEventBus modEventBus) {
        PROVIDER_TYPES.register(modEventBus);
    }

    @SubscribeEvent
    public static void registerRegistry(NewRegistryEvent event) {
        // Creates the provider-type registry that PROVIDER_TYPES fills.
        event.register(AlchemyMaterials.PROVIDER_TYPE_REGISTRY);
    }

    @SubscribeEvent
    public static void registerDataMaps(RegisterDataMapTypesEvent event) {
        // Registers the material data map so datapacks can attach providers to entries.
        event.register(AlchemyMaterials.MATERIAL);
    }

    /**
     * A herb: its substance as picked, how hard it is to refine, and the effects it gives when
     * eaten raw besides those its substance resolves to.
     */
    public record Herb(AlchemySubstance substance, double refinementDifficulty,
                       List<MedicinalProfile.Effect> directEffects) implements AlchemyMaterialProvider {
        /**
         * "substance" is required. "refinement_difficulty" defaults to 1.0 and "direct_effects" to
         * an empty list.
         */
        public static final MapCodec<Herb> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                AlchemySubstance.CODEC.fieldOf("substance").forGetter(Herb::substance),
                Codec.DOUBLE.optionalFieldOf("refinement_difficulty", 1.0).forGetter(Herb::refinementDifficulty),
                MedicinalProfile.Effect.CODEC.listOf().optionalFieldOf("direct_effects", List.of()).forGetter(Herb::directEffects)
        ).apply(instance, Herb::new));

        public Herb {
            // A null list becomes empty, and any other list is copied so the record's list is
            // unmodifiable.
            directEffects = directEffects == null ? List.of() : List.copyOf(directEffects);
        }

        @Override
        public CodecType<AlchemyMaterialProvider> getType() {
            return HERB.get();
        }

        @Override
        public AlchemyMaterial resolve(ItemStack stack, AlchemyContext context) {
            // Only the substance and refinement difficulty go into the material. The stack and the
            // context do not affect the result.
            return new AlchemyMaterial(substance, refinementDifficulty);
        }
    }
}
