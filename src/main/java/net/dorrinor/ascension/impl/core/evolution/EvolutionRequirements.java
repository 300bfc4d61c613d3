/*
 * Describes one evolution step: the target id, the catalysts and absorb catalysts that trigger it,
 * purity bounds, an optional realm, and the paths that are accepted. It is decoded from data in
 * two shapes. BLOODLINE_CODEC reads the purity fields, while PHYSIQUE_CODEC fixes them at 0 and 1.
 * Both codecs run needsCatalyst after decoding. failureMessage checks the stored conditions in a
 * fixed order, purity, then path, then realm, and reports only the first one that fails as a
 * translatable message.
 */
package net.dorrinor.ascension.impl.core.evolution;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;

import org.jspecify.annotations.Nullable;

/**
 * What an evolution requires and yields - shared by bloodline and physique
 * evolution. The {@link #catalysts} list is OR-matched (any one of them triggers).
 * At least one catalyst of either kind is mandatory. {@code minPurity}/{@code resultPurity}
 * are bloodline-only and default to 0/1 for a physique.
 */
public record EvolutionRequirements(
        Identifier into,
        List<Identifier> catalysts,
        List<Identifier> absorbCatalysts,
        int minPurity,
        int resultPurity,
        Optional<RealmRequirement> realm,
        List<Identifier> paths
) {
    /**
     * An absent "purity" decodes to 0, which failureMessage treats as no minimum because it tests
     * minPurity > 0. An explicit value must lie in 1-100. The same range applies to result_purity,
     * which defaults to 1.
     */
    public static final Codec<EvolutionRequirements> BLOODLINE_CODEC =
            RecordCodecBuilder.<EvolutionRequirements>create(instance -> instance.group(
                    Identifier.CODEC.fieldOf("into").forGetter(EvolutionRequirements::into),
                    ConnectionRequirements.IDS.optionalFieldOf("catalyst", List.of()).forGetter(EvolutionRequirements::catalysts),
                    ConnectionRequirements.IDS.optionalFieldOf("absorb_catalyst", List.of()).forGetter(EvolutionRequirements::absorbCatalysts),
                    Codec.intRange(1, 100).optionalFieldOf("purity", 0).forGetter(EvolutionRequirements::minPurity),
                    Codec.intRange(1, 100).optionalFieldOf("result_purity", 1).forGetter(EvolutionRequirements::resultPurity),
                    RealmRequirement.CODEC.optionalFieldOf("realm").forGetter(EvolutionRequirements::realm),
                    ConnectionRequirements.IDS.optionalFieldOf("path", List.of()).forGetter(EvolutionRequirements::paths)
            ).apply(instance, EvolutionRequirements::new))
            .flatXmap(EvolutionRequirements::needsCatalyst, com.mojang.serialization.DataResult::success);

    /**
     * Has no purity keys. The constructor lambda supplies minPurity 0 and resultPurity 1, so the
     * purity check in failureMessage never fires for these entries.
     */
    public static final Codec<EvolutionRequirements> PHYSIQUE_CODEC =
            RecordCodecBuilder.<EvolutionRequirements>create(instance -> instance.group(
                    Identifier.CODEC.fieldOf("into").forGetter(EvolutionRequirements::into),
                    ConnectionRequirements.IDS.optionalFieldOf("catalyst", List.of()).forGetter(EvolutionRequirements::catalysts),
                    ConnectionRequirements.IDS.optionalFieldOf("absorb_catalyst", List.of()).forGetter(EvolutionRequirements::absorbCatalysts),
                    RealmRequirement.CODEC.optionalFieldOf("realm").forGetter(EvolutionRequirements::realm),
                    ConnectionRequirements.IDS.optionalFieldOf("path", List.of()).forGetter(EvolutionRequirements::paths)
            ).apply(instance, (into, catalysts, absorbCatalysts, realm, paths) -> new EvolutionRequirements(into, catalysts, absorbCatalysts, 0, 1, realm, paths)))
            .flatXmap(EvolutionRequirements::needsCatalyst, com.mojang.serialization.DataResult::success);

    /** Replaces null lists and realm with empty ones and copies the lists. */
    public EvolutionRequirements {
        catalysts = catalysts == null ? List.of() : List.copyOf(catalysts);
        absorbCatalysts = absorbCatalysts == null ? List.of() : List.copyOf(absorbCatalysts);
        realm = realm == null ? Optional.empty() : realm;
        paths = paths == null ? List.of() : List.copyOf(paths);
    }

    /**
     * flatXmap runs this only when decoding. Encoding goes through DataResult::success, so an
     * instance built in code with both catalyst lists empty still encodes, but it would fail to
     * decode again.
     */
    private static DataResult<EvolutionRequirements> needsCatalyst(EvolutionRequirements value) {
        return value.catalysts().isEmpty() && value.absorbCatalysts().isEmpty()
                ? DataResult.error(() -> "An evolution needs a catalyst or an absorb_catalyst")
                : DataResult.success(value);
    }

    /**
     * Error message for the first unmet requirement, or null if the evolution may proceed.
     *
     * @param heldPurity the evolving bloodline's purity (0 for physique evolution)
     */
    public @Nullable Component failureMessage(OriginSource source, RegistryAccess registries, int heldPurity) {
        // Purity is checked first, so when several conditions are unmet the player sees this
        // message. For example, minPurity 40 with heldPurity 25 passes 40 and 25 as the message
        // arguments.
        if (minPurity > 0 && heldPurity < minPurity) {
            return Component.translatable("ascension.evolution.requires.purity", minPurity, heldPurity);
        }
        if (!paths.isEmpty()) {
            // Holding any one of the listed paths satisfies this condition. The message lists
            // every alternative.
            boolean matched = paths.stream().anyMatch(path -> AscensionOriginSourceHelper.hasPath(source, path));
            if (!matched) {
                MutableComponent list = Component.empty();
                // Joins the path names with " / ". For example, paths A and B render as "A / B"
                // inside the message.
                for (int i = 0; i < paths.size(); i++) {
                    if (i > 0) list.append(" / ");
                    list.append(ConnectionRequirements.pathName(paths.get(i), registries));
                }
                return Component.translatable("ascension.evolution.requires.path", list);
            }
        }
        // Runs only after purity and path pass. The message carries the path's display name and
        // the required major and minor realm numbers.
        if (realm.isPresent() && !realm.get().test(source)) {
            RealmRequirement requirement = realm.get();
            return Component.translatable("ascension.evolution.requires.realm",
                    ConnectionRequirements.pathName(requirement.path(), registries),
                    requirement.majorRealm(), requirement.minorRealm());
        }
        return null;
    }
}
