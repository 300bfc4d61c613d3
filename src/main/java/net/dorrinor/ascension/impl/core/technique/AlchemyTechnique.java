/*
 * Defines an alchemy technique loaded from data: CODEC reads a name, a description, a Refinement,
 * a basic flag, an optional item tooltip and requirements, then builds the record. The technique
 * keeps no per-holder state, so its Data type is empty, the serializer stores nothing and the add
 * and remove hooks do nothing. Refinement carries the stage plus numeric modifiers, and its
 * constructor clamps every number into a fixed range. stage() reads through to the refinement.
 */
package net.dorrinor.ascension.impl.core.technique;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyStabilization;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueData;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueInstance;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.datapack.technique.AscensionTechniqueTypes;

import org.jspecify.annotations.Nullable;

public record AlchemyTechnique(Component name, Component description, Refinement refinement, boolean basic,
                               Optional<AscensionItemTooltipDefinition> itemTooltip,
                               RequirementHolder requirements) implements Technique<AlchemyTechnique.Data> {
    
    public static final int MAX_LEARNED_SPECIALIZED = 3;
    /**
     * Data has no fields, so reading always yields a fresh instance and writing emits nothing; a
     * save and load cycle cannot lose information.
     */
    private static final SerializerHandler<Data> SERIALIZER = new SerializerHandler<>() {
        @Override public Data read(ValueInput input, RegistryAccess access) { return new Data(); }
        @Override public void write(Data data, ValueOutput output, RegistryAccess access) { }
    };
    private static final SyncHandler<Data> SYNC = new SyncHandler.UnitSyncHandler<>();

    /**
     * Only name, description and refinement are required; a missing "basic" decodes as false, a
     * missing "item_tooltip" as an empty Optional, and a missing "requirements" as
     * RequirementHolder.EMPTY.
     */
    public static final MapCodec<AlchemyTechnique> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("name").forGetter(AlchemyTechnique::name),
            ComponentSerialization.CODEC.fieldOf("description").forGetter(AlchemyTechnique::description),
            Refinement.CODEC.fieldOf("refinement").forGetter(AlchemyTechnique::refinement),
            Codec.BOOL.optionalFieldOf("basic", false).forGetter(AlchemyTechnique::basic),
            AscensionItemTooltipDefinition.CODEC.optionalFieldOf("item_tooltip").forGetter(AlchemyTechnique::itemTooltip),
            RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY).forGetter(AlchemyTechnique::requirements)
    ).apply(instance, AlchemyTechnique::new));

    /**
     * Code that calls the constructor directly may pass null for these two; they are replaced here
     * so the getters never return null. Name, description and refinement are not checked.
     */
    public AlchemyTechnique {
        itemTooltip = itemTooltip == null ? Optional.empty() : itemTooltip;
        requirements = requirements == null ? RequirementHolder.EMPTY : requirements;
    }

    @Override public TechniqueType getType() { return AscensionTechniqueTypes.ALCHEMY_TECHNIQUE_TYPE.get(); }
    /**
     * The data argument is ignored because Data carries nothing, so the name is the same for every
     * holder, including a null data.
     */
    @Override public Component getName(@Nullable Data data) { return name; }
    @Override public Component getDescription(@Nullable Data data) { return description; }
    /**
     * Adding or removing this technique triggers no side effects on the target.
     */
    @Override public void onAdded(OriginSource target, TechniqueInstance<Data> instance) { }
    @Override public void onRemoved(OriginSource target, TechniqueInstance<Data> instance) { }
    /**
     * Each call returns a new empty Data; there is nothing to initialise from the registries.
     */
    @Override public Data newData(RegistryAccess access) { return new Data(); }
    @Override public SerializerHandler<Data> serializerHandler() { return SERIALIZER; }
    @Override public SyncHandler<Data> syncHandler() { return SYNC; }
    public Stage stage() { return refinement.stage(); }

    public static final class Data implements TechniqueData { }

    public enum Stage {
        EXTRACTION,
        HEATING,
        STABILIZATION,
        CONDENSATION;

        /**
         * Decoding upper-cases the input, so "heating" and "Heating" both give HEATING; an unknown
         * name such as "boiling" becomes a DataResult error instead of an exception. Encoding
         * writes the lower-case name, e.g. CONDENSATION as "condensation".
         */
        public static final Codec<Stage> CODEC = Codec.STRING.comapFlatMap(value -> {
            try {
                return DataResult.success(valueOf(value.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException exception) {
                return DataResult.error(() -> "Unknown alchemy technique stage: " + value);
            }
        }, value -> value.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Tuning values for one refinement step; every number is kept finite and within the bounds set
     * in the compact constructor below.
     */
    public record Refinement(Stage stage, double heat, double control, double yield, double purityDelta,
                             double instabilityDelta, double toxicityDelta, double safeEnergyBonus,
                             double explosionEnergyBonus, double qualityBonus, double focusPrecision,
                             double qiPerTick, AlchemyStabilization.Settings stabilization) {
        /**
         * Each optional default equals the fallback used by bounded, so an object giving only
         * "stage" decodes to the same values as neutral(stage).
         */
        public static final Codec<Refinement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Stage.CODEC.fieldOf("stage").forGetter(Refinement::stage),
                Codec.DOUBLE.optionalFieldOf("heat", 1.0D).forGetter(Refinement::heat),
                Codec.DOUBLE.optionalFieldOf("control", 2.5D).forGetter(Refinement::control),
                Codec.DOUBLE.optionalFieldOf("yield", 1.0D).forGetter(Refinement::yield),
                Codec.DOUBLE.optionalFieldOf("purity_delta", 0.0D).forGetter(Refinement::purityDelta),
                Codec.DOUBLE.optionalFieldOf("instability_delta", 0.0D).forGetter(Refinement::instabilityDelta),
                Codec.DOUBLE.optionalFieldOf("toxicity_delta", 0.0D).forGetter(Refinement::toxicityDelta),
                Codec.DOUBLE.optionalFieldOf("safe_energy_bonus", 0.0D).forGetter(Refinement::safeEnergyBonus),
                Codec.DOUBLE.optionalFieldOf("explosion_energy_bonus", 0.0D).forGetter(Refinement::explosionEnergyBonus),
                Codec.DOUBLE.optionalFieldOf("quality_bonus", 0.0D).forGetter(Refinement::qualityBonus),
                Codec.DOUBLE.optionalFieldOf("focus_precision", 0.0D).forGetter(Refinement::focusPrecision),
                Codec.DOUBLE.optionalFieldOf("qi_per_tick", 0.0D).forGetter(Refinement::qiPerTick),
                AlchemyStabilization.Settings.CODEC.optionalFieldOf("stabilization", AlchemyStabilization.Settings.DEFAULT)
                        .forGetter(Refinement::stabilization)
        ).apply(instance, Refinement::new));

        /**
         * A missing stage throws, while bad numbers are repaired rather than rejected: heat 5.0
         * becomes 4.0, yield 0.1 becomes 0.25, and a NaN control becomes 2.5.
         */
        public Refinement {
            if (stage == null) throw new IllegalArgumentException("Missing alchemy refinement stage");
            heat = bounded(heat, 0.1D, 4.0D, 1.0D);
            control = bounded(control, 0.1D, 8.0D, 2.5D);
            yield = bounded(yield, 0.25D, 2.0D, 1.0D);
            purityDelta = bounded(purityDelta, -0.25D, 0.25D, 0.0D);
            instabilityDelta = bounded(instabilityDelta, -1.0D, 1.0D, 0.0D);
            toxicityDelta = bounded(toxicityDelta, -1.0D, 1.0D, 0.0D);
            safeEnergyBonus = bounded(safeEnergyBonus, -2.5D, 4.0D, 0.0D);
            explosionEnergyBonus = bounded(explosionEnergyBonus, -3.0D, 5.0D, 0.0D);
            qualityBonus = bounded(qualityBonus, -0.15D, 0.15D, 0.0D);
            focusPrecision = bounded(focusPrecision, 0.0D, 0.4D, 0.0D);
            qiPerTick = bounded(qiPerTick, 0.0D, 1_000.0D, 0.0D);
            // Keeps stabilization non-null when the record is built in code rather than through
            // CODEC.
            stabilization = stabilization == null ? AlchemyStabilization.Settings.DEFAULT : stabilization;
        }

        // Clamps finite values into range; NaN and infinities fall back to the default.
        private static double bounded(double value, double min, double max, double fallback) {
            return Double.isFinite(value) ? Mth.clamp(value, min, max) : fallback;
        }

        /**
         * Builds a refinement with every value at its default, so the step changes nothing beyond
         * naming its stage; it passes through the same clamping.
         */
        public static Refinement neutral(Stage stage) {
            return new Refinement(stage, 1.0D, 2.5D, 1.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
                    0.0D, 0.0D, 0.0D, AlchemyStabilization.Settings.DEFAULT);
        }
    }
}
