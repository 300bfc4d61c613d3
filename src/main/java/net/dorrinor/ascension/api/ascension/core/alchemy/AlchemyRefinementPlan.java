/*
 * Records which technique is chosen for each of the four alchemy stages plus an optional focused
 * medicinal effect, and maps those choices to and from positions in selection lists. Decoding
 * fills missing stage fields from DEFAULT and a missing focus with null. Changes always produce a
 * new plan. Stage lists contain only alchemy techniques registered for that stage and focus lists
 * only non-adverse effects, both sorted by identifier string so index positions match across calls
 * with the same registry contents.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalEffectDefinition;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalRegistries;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.impl.core.technique.AlchemyTechnique;

import org.jspecify.annotations.Nullable;

public record AlchemyRefinementPlan(Identifier extraction, Identifier heating, Identifier stabilization,
                                    Identifier condensation, @Nullable Identifier focus) {
    /**
     * Serves as the codec's per-field defaults and as the second choice AlchemyPlanEvaluator tries
     * when a selected technique does not fit its stage; it has no focus.
     */
    public static final AlchemyRefinementPlan DEFAULT = new AlchemyRefinementPlan(
            Identifier.fromNamespaceAndPath("ascension", "balanced_extraction"),
            Identifier.fromNamespaceAndPath("ascension", "steady_heating"),
            Identifier.fromNamespaceAndPath("ascension", "balanced_stabilization"),
            Identifier.fromNamespaceAndPath("ascension", "conservative_condensation"), null);

    /**
     * An absent focus field decodes to null and a null focus is written as an absent field, so a
     * plan without focus survives a round trip.
     */
    public static final Codec<AlchemyRefinementPlan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.optionalFieldOf("extraction", DEFAULT.extraction()).forGetter(AlchemyRefinementPlan::extraction),
            Identifier.CODEC.optionalFieldOf("heating", DEFAULT.heating()).forGetter(AlchemyRefinementPlan::heating),
            Identifier.CODEC.optionalFieldOf("stabilization", DEFAULT.stabilization()).forGetter(AlchemyRefinementPlan::stabilization),
            Identifier.CODEC.optionalFieldOf("condensation", DEFAULT.condensation()).forGetter(AlchemyRefinementPlan::condensation),
            Identifier.CODEC.optionalFieldOf("focus").forGetter(plan -> Optional.ofNullable(plan.focus()))
    ).apply(instance, (extraction, heating, stabilization, condensation, focus) -> new AlchemyRefinementPlan(
            extraction, heating, stabilization, condensation, focus.orElse(null))));

    /**
     * Focus may be null, but all four stage identifiers are required; any construction, including
     * one made by the codec, throws without them.
     */
    public AlchemyRefinementPlan {
        if (extraction == null || heating == null || stabilization == null || condensation == null) {
            throw new IllegalArgumentException("Refinement plan requires all four stages");
        }
    }

    public Identifier selected(AlchemyTechnique.Stage stage) {
        return switch (stage) {
            case EXTRACTION -> extraction;
            case HEATING -> heating;
            case STABILIZATION -> stabilization;
            case CONDENSATION -> condensation;
        };
    }

    /**
     * Replaces only the given stage, keeping the other stages and the focus.
     */
    public AlchemyRefinementPlan with(AlchemyTechnique.Stage stage, Identifier technique) {
        return switch (stage) {
            case EXTRACTION -> new AlchemyRefinementPlan(technique, heating, stabilization, condensation, focus);
            case HEATING -> new AlchemyRefinementPlan(extraction, technique, stabilization, condensation, focus);
            case STABILIZATION -> new AlchemyRefinementPlan(extraction, heating, technique, condensation, focus);
            case CONDENSATION -> new AlchemyRefinementPlan(extraction, heating, stabilization, technique, focus);
        };
    }

    public AlchemyRefinementPlan withFocus(@Nullable Identifier focus) {
        return new AlchemyRefinementPlan(extraction, heating, stabilization, condensation, focus);
    }

    /**
     * A null access gives an empty list; filtering by stage keeps techniques of other stages out
     * of this stage's choices.
     */
    public static List<Identifier> choices(RegistryAccess access, AlchemyTechnique.Stage stage) {
        if (access == null) return List.of();
        Registry<Technique<?>> techniques = CoreRegistries.TECHNIQUE_REGISTRY.get(access);
        return techniques.entrySet().stream()
                .filter(entry -> entry.getValue() instanceof AlchemyTechnique technique && technique.stage() == stage)
                .map(entry -> entry.getKey().identifier())
                .sorted(Comparator.comparing(Identifier::toString))
                .toList();
    }

    /**
     * Adverse effects are never offered as a focus.
     */
    public static List<Identifier> focusChoices(RegistryAccess access) {
        if (access == null) return List.of();
        Registry<MedicinalEffectDefinition> effects = MedicinalRegistries.EFFECTS.get(access);
        return effects.entrySet().stream()
                .filter(entry -> !entry.getValue().adverse())
                .map(entry -> entry.getKey().identifier())
                .sorted(Comparator.comparing(Identifier::toString))
                .toList();
    }

    /**
     * Basic alchemy techniques are allowed for everyone; others require the player's origin source
     * to hold the technique, and unregistered or non-alchemy identifiers return false.
     */
    public static boolean isLearnedOrBasic(RegistryAccess access, Player player, Identifier technique) {
        Technique<?> value = CoreRegistries.TECHNIQUE_REGISTRY.get(access).getValue(technique);
        if (value instanceof AlchemyTechnique alchemy) {
            if (alchemy.basic()) return true;
            return AscensionOriginSourceHelper.hasTechnique(
                    AscensionOriginSourceHelper.getEntitySource(player), technique);
        }
        return false;
    }

    public int index(RegistryAccess access, AlchemyTechnique.Stage stage) {
        // A selection missing from the choices gives indexOf -1, which is raised to 0, so it
        // reports the same index as the first choice.
        return Math.max(0, choices(access, stage).indexOf(selected(stage)));
    }

    // Index 0 means no focus; focus choices start at index 1
    public int focusIndex(RegistryAccess access) {
        // A focus missing from the list also gives 0 because indexOf returns -1 and adding 1
        // yields 0; a focus at list position 2 reports index 3.
        return focus == null ? 0 : Math.max(0, focusChoices(access).indexOf(focus) + 1);
    }

    public AlchemyRefinementPlan indexed(RegistryAccess access, AlchemyTechnique.Stage stage, int index) {
        List<Identifier> choices = choices(access, stage);
        // Out-of-range indices clamp: with 4 choices, index 7 selects position 3 and -2 selects
        // position 0; with no choices the plan is returned unchanged.
        return choices.isEmpty() ? this
                : with(stage, choices.get(Mth.clamp(index, 0, choices.size() - 1)));
    }

    public AlchemyRefinementPlan indexedFocus(RegistryAccess access, int index) {
        List<Identifier> choices = focusChoices(access);
        // Index 0 or below, or an empty list, clears the focus; index n otherwise selects position
        // n-1 clamped, so with 3 choices index 5 picks the last effect.
        return withFocus(index <= 0 || choices.isEmpty() ? null
                : choices.get(Mth.clamp(index - 1, 0, choices.size() - 1)));
    }
}
