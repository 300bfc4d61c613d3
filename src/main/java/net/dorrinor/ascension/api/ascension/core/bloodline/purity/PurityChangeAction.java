package net.dorrinor.ascension.api.ascension.core.bloodline.purity;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineData;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Progress action tied to a bloodline's purity. It resolves the bloodline from the context
 * identifier and the purity data from the context object, then passes both to the typed run.
 */
public interface PurityChangeAction extends ProgressAction {

    @Override
    default void run(UUID holderId, OriginSource source, Identifier contextIdentifier, Object contextData, ProgressDirection direction, String salt) {
        var bloodline = CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, contextIdentifier, source.getRegistryAccess());
        // A context identifier with no registered bloodline makes the action do nothing.
        if (bloodline == null) return;

        // A context object that is not BloodlineData is also skipped without effect.
        if (contextData instanceof BloodlineData data) {
            int purity = data.getPurity();
            // DOWN passes the level above the current purity. For example, purity 2 passes 3.
            if (direction == ProgressDirection.DOWN) purity = purity + 1;
            this.run(holderId, source, bloodline, data, purity,
                    direction, salt);
        }
    }

    /**
     * Run with the resolved context objects.
     * @param holderId {@code UUID} of the holder of this progress.
     * @param source {@link OriginSource} of the holder.
     * @param bloodline {@link Bloodline} object associated with the identifier.
     * @param data {@link BloodlineData} object of the context.
     * @param newPurity The purity level of this change; for {@link ProgressDirection#DOWN} it is one above the current purity.
     * @param direction {@link ProgressDirection} indicating if it's going up or down.
     * @param salt Salt string of the context.
     */
    void run(UUID holderId, OriginSource source, Bloodline<?> bloodline, BloodlineData data, int newPurity, ProgressDirection direction, String salt);
}
