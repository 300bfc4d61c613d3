/*
 * Registers the mod's item data component types under the ascension namespace through one deferred
 * register. Each type gets a codec for saving and the same codec, wrapped for the network, for
 * client sync. The holders are bound only after register(IEventBus) has attached COMPONENTS to the
 * mod bus and registration has run, so calling get() on them earlier fails. PillData and HerbData
 * are the payloads of two of the components; their codecs store enum names as lowercase strings
 * and give herbs a default age.
 */
package net.dorrinor.ascension.common.item.components;

import java.util.Locale;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.core.alchemy.PillGrade;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalDecay;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalProfile;

/** The data components the mod's item stacks carry, each saved and synced through its codec. */
public class AscensionComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "ascension");

    /** The resolved medicine of a procedural pill. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MedicinalProfile>> MEDICINAL_PILL =
            register("medicinal_pill", b -> b.persistent(MedicinalProfile.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(MedicinalProfile.CODEC)));
    /**
     * The MedicinalDecay state carried on a stack, saved and synced with that type's own codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MedicinalDecay.State>> MEDICINAL_DECAY =
            register("medicinal_decay", b -> b.persistent(MedicinalDecay.State.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(MedicinalDecay.State.CODEC)));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PillData>> PILL_DATA =
            register("pill_data", b -> b.persistent(PillData.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(PillData.CODEC)));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<HerbData>> HERB_DATA =
            register("herb_data", b -> b.persistent(HerbData.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(HerbData.CODEC)));
    /** The id of the registry entry an item stands for: a technique manual's technique, an essence's bloodline or physique. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Identifier>> REGISTRY_ID_HOLDER =
            register("registry_id_holder", b -> b.persistent(Identifier.CODEC).networkSynchronized(ByteBufCodecs.fromCodec(Identifier.CODEC)));
    /** The item's tier name, looked up in its qi capacity definition. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ITEM_TIER =
            register("item_tier", b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /**
     * The operator gets a fresh DataComponentType.builder() and returns it configured. Building
     * happens inside the supplier, so each type is constructed only when registration fires.
     */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return COMPONENTS.register(name, () -> builder.apply(DataComponentType.builder()).build());
    }

    /**
     * Call once with the mod event bus; without it none of the holders above is ever bound.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }

    /** A pill's rank (from the tier of its substance) and grade (from its quality). */
    public record PillData(Rank rank, PillGrade grade) {
        /**
         * The grade is written as the enum name in lowercase and read back by uppercasing with
         * Locale.ROOT, so any letter case decodes; a name that matches no constant makes valueOf
         * throw.
         */
        public static final Codec<PillData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Rank.CODEC.fieldOf("rank").forGetter(PillData::rank),
                Codec.STRING.xmap(s -> PillGrade.valueOf(s.toUpperCase(Locale.ROOT)), g -> g.name().toLowerCase(Locale.ROOT))
                        .fieldOf("grade").forGetter(PillData::grade)
        ).apply(instance, PillData::new));

        /** Tiers 0 to 5; lower or higher tiers take the nearest rank. */
        public static Rank rankForTier(int rankTier) {
            // For example, tier 7 clamps to index 5, HEAVENS_PATH, and tier -2 clamps to 0,
            // ORDINARY.
            Rank[] ranks = Rank.values();
            return ranks[Math.clamp(rankTier, 0, ranks.length - 1)];
        }

        public enum Rank {
            /**
             * Declaration order is the tier order rankForTier indexes, so inserting or reordering
             * constants changes the rank of every tier. Ranks are saved by name, so renaming one
             * breaks stacks already saved.
             */
            ORDINARY, PROFOUND, HEAVEN, SAINT, GOD, HEAVENS_PATH;

            public static final Codec<Rank> CODEC = Codec.STRING.xmap(
                    s -> Rank.valueOf(s.toUpperCase(Locale.ROOT)), r -> r.name().toLowerCase(Locale.ROOT));
        }
    }

    /** A herb's quality tier (0 to 4) and age tier. */
    public record HerbData(int qualityTier, int ageTier) {
        /** Herbs that carry no data count as tier 1, newly picked. */
        public static final HerbData DEFAULT = new HerbData(1, 0);
        /**
         * quality_tier is required, and a missing age_tier reads as 0. The codec checks neither
         * range.
         */
        public static final Codec<HerbData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("quality_tier").forGetter(HerbData::qualityTier),
                Codec.INT.optionalFieldOf("age_tier", 0).forGetter(HerbData::ageTier)
        ).apply(instance, HerbData::new));
    }
}
