package net.dorrinor.ascension.impl.core.evolution;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineInstance;
import net.dorrinor.ascension.api.ascension.core.physique.Physique;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;

import org.jspecify.annotations.Nullable;

/**
 * Entry points for catalyst use and drop absorption. An evolution replaces its
 * current form with the new bloodline or physique. {@link #checkAbsorb} is a pure
 * test - no evolution runs unless {@link #tryEvolveBloodline},
 * {@link #tryEvolvePhysique} or {@link #applyAbsorb} is called.
 */
public final class EvolutionService {
    /** Last physique evolution per player and the catalyst used, to detect a repeat within {@link #REPEAT_GUARD_TICKS}. */
    private static final Map<UUID, RecentEvolution> RECENT_PHYSIQUE = new HashMap<>();
    /**
     * 100 ticks is five seconds at the normal 20 ticks per second.
     */
    private static final long REPEAT_GUARD_TICKS = 100L;
    private record RecentEvolution(Identifier catalyst, long gameTime) {}

    private EvolutionService() {}

    /** True if a physique evolution with {@code catalystId} fired for this player within the last {@link #REPEAT_GUARD_TICKS} ticks. */
    public static boolean isRepeatOfPhysiqueEvolution(Player player, Identifier catalystId) {
        RecentEvolution recent = RECENT_PHYSIQUE.get(player.getUUID());
        return recent != null && recent.catalyst().equals(catalystId)
                && player.level().getGameTime() - recent.gameTime() < REPEAT_GUARD_TICKS;
    }

    public enum Result {
        /** Not evolution-related: no held form advances on this catalyst. */
        NOT_APPLICABLE,
        /** The evolution went through. */
        EVOLVED,
        /** A form would advance but fails its requirements. */
        FAILED
    }

    /** Result of a pure absorb check plus the failure reason. */
    public record AbsorbCheck(Result result, @Nullable Component failure) {
        /**
         * True only for EVOLVED; FAILED and NOT_APPLICABLE both mean no evolution would occur.
         */
        public boolean possible() {return result == Result.EVOLVED;}
    }

    /**
     * Bloodline evolution: evolves the first held bloodline whose catalysts contain
     * {@code catalystId}. If none succeeds, the first failure is shown to the player
     * as an overlay message.
     */
    public static Result tryEvolveBloodline(Player player, OriginSource source, Identifier catalystId,
                                            RegistryAccess registries) {
        // Only catalysts match here, not absorbCatalysts. Either a failed requirement or a failed
        // replacement counts as a failure, and the first one is kept.
        Component failure = null;
        // Iterates over a copy because a successful evolution adds to and removes from the held
        // bloodlines.
        for (Identifier held : List.copyOf(AscensionOriginSourceHelper.getBloodlines(source))) {
            Bloodline<?> bloodline = CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, held, registries);
            if (!(bloodline instanceof Evolving evolving) || !evolving.evolution().catalysts().contains(catalystId)) continue;
            EvolutionRequirements requirements = evolving.evolution();
            int purity = AscensionOriginSourceHelper.getBloodlineData(source, held).getPurity();
            Component error = requirements.failureMessage(source, registries, purity);
            if (error == null) {
                error = evolveBloodline(player, source, held, requirements, registries);
            }
            // Stops at the first success, so at most one bloodline evolves per catalyst use.
            if (error == null) return Result.EVOLVED;
            if (failure == null) failure = error;
        }
        if (failure != null) {
            player.sendOverlayMessage(failure);
            return Result.FAILED;
        }
        return Result.NOT_APPLICABLE;
    }

    /**
     * Physique evolution: evolves the held physique if its catalysts contain
     * {@code catalystId} and its requirements hold (checked with purity 0).
     */
    public static Result tryEvolvePhysique(Player player, OriginSource source, Identifier catalystId,
                                           RegistryAccess registries) {
        // Unlike bloodline evolution, unmet requirements or a failed replacement also return
        // NOT_APPLICABLE and send no message.
        Identifier held = AscensionOriginSourceHelper.getPhysiqueId(source);
        if (held == null) return Result.NOT_APPLICABLE;
        Physique<?> physique = CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, held, registries);
        if (!(physique instanceof Evolving evolving) || !evolving.evolution().catalysts().contains(catalystId)) {
            return Result.NOT_APPLICABLE;
        }
        EvolutionRequirements requirements = evolving.evolution();
        // remember a success so a repeat with the same catalyst can be detected
        if (requirements.failureMessage(source, registries, 0) == null
                && evolvePhysique(player, source, held, requirements, registries)) {
            // Only successes here are recorded; physique evolutions through applyAbsorb never set
            // the repeat guard.
            RECENT_PHYSIQUE.put(player.getUUID(),
                    new RecentEvolution(catalystId, player.level().getGameTime()));
            return Result.EVOLVED;
        }
        return Result.NOT_APPLICABLE;
    }

    /**
     * Pure test: would absorbing {@code absorbedId} evolve any held form? Returns the
     * first failure if a form would advance but none meets its requirements.
     */
    public static AbsorbCheck checkAbsorb(OriginSource source, Identifier absorbedId, RegistryAccess registries) {
        // Runs requirement checks only, so an EVOLVED result can still fail in applyAbsorb when
        // the target is unknown or cannot be added. Any success outweighs every failure. The
        // physique is checked first, so its failure is the one reported.
        Component failure = null;
        boolean possible = false;
        Identifier physiqueId = AscensionOriginSourceHelper.getPhysiqueId(source);
        if (physiqueId != null
                && CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, physiqueId, registries) instanceof Evolving evolving
                && evolving.evolution().absorbCatalysts().contains(absorbedId)) {
            Component error = evolving.evolution().failureMessage(source, registries, 0);
            if (error == null) possible = true;
            else failure = error;
        }
        for (Identifier held : List.copyOf(AscensionOriginSourceHelper.getBloodlines(source))) {
            if (!(CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, held, registries) instanceof Evolving evolving)
                    || !evolving.evolution().absorbCatalysts().contains(absorbedId)) {
                continue;
            }
            int purity = AscensionOriginSourceHelper.getBloodlineData(source, held).getPurity();
            Component error = evolving.evolution().failureMessage(source, registries, purity);
            if (error == null) possible = true;
            else if (failure == null) failure = error;
        }
        if (possible) return new AbsorbCheck(Result.EVOLVED, null);
        return failure != null ? new AbsorbCheck(Result.FAILED, failure) : new AbsorbCheck(Result.NOT_APPLICABLE, null);
    }

    /** Evolves every held form whose absorb catalysts contain {@code absorbedId} and whose requirements hold; true if any evolved. */
    public static boolean applyAbsorb(Player player, OriginSource source, Identifier absorbedId,
                                      RegistryAccess registries) {
        // Unlike the catalyst path, this evolves every matching form: the physique first, then
        // each matching bloodline.
        boolean evolved = false;
        Identifier physiqueId = AscensionOriginSourceHelper.getPhysiqueId(source);
        if (physiqueId != null
                && CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, physiqueId, registries) instanceof Evolving evolving
                && evolving.evolution().absorbCatalysts().contains(absorbedId)
                && evolving.evolution().failureMessage(source, registries, 0) == null) {
            // The evolvePhysique call comes before "|| evolved" so that short-circuiting never
            // skips it.
            evolved = evolvePhysique(player, source, physiqueId, evolving.evolution(), registries) || evolved;
        }
        // Iterates over a copy because evolveBloodline adds to and removes from the held
        // bloodlines.
        for (Identifier held : List.copyOf(AscensionOriginSourceHelper.getBloodlines(source))) {
            if (!(CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, held, registries) instanceof Evolving evolving)
                    || !evolving.evolution().absorbCatalysts().contains(absorbedId)) {
                continue;
            }
            int purity = AscensionOriginSourceHelper.getBloodlineData(source, held).getPurity();
            if (evolving.evolution().failureMessage(source, registries, purity) == null
                    && evolveBloodline(player, source, held, evolving.evolution(), registries) == null) {
                evolved = true;
            }
        }
        return evolved;
    }

    /**
     * Replaces {@code held} with the {@code into} bloodline at the evolution's result
     * purity. Returns null on success, an error message otherwise.
     */
    private static @Nullable Component evolveBloodline(Player player, OriginSource source, Identifier held,
                                                       EvolutionRequirements requirements, RegistryAccess registries) {
        // Purity is set before the bloodline is added. The new bloodline is added before the old
        // one is removed, so a failed add leaves the held bloodline in place.
        BloodlineInstance<?> replacement = BloodlineInstance.create(requirements.into(), registries);
        if (replacement == null) return Component.translatable("ascension.evolution.fail.unknown_target");
        replacement.getData().setPurity(requirements.resultPurity());
        if (!AscensionOriginSourceHelper.addBloodline(source, replacement, true)) {
            return Component.translatable("ascension.evolution.fail.cannot_add");
        }
        AscensionOriginSourceHelper.removeBloodline(source, held);
        player.sendOverlayMessage(Component.translatable("ascension.evolution.success",
                ConnectionRequirements.bloodlineName(requirements.into(), registries)));
        return null;
    }

    /**
     * Returns false without messaging the player when the target physique is not registered or
     * setPhysique refuses it. Only the unregistered case is logged.
     */
    private static boolean evolvePhysique(Player player, OriginSource source, Identifier held,
                                          EvolutionRequirements requirements, RegistryAccess registries) {
        if (CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, requirements.into(), registries) == null) {
            AscensionCraft.LOGGER.warn("[Evolution] {} evolves into {}, which is not registered", held, requirements.into());
            return false;
        }
        if (!AscensionOriginSourceHelper.setPhysique(source, requirements.into())) return false;
        player.sendOverlayMessage(Component.translatable("ascension.evolution.success",
                ConnectionRequirements.physiqueName(requirements.into(), registries)));
        return true;
    }
}
