package net.dorrinor.ascension.api.ascension.core.bloodline.purity;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineData;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionCondition;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Condition counterpart of PurityChangeAction. It resolves the context the same way, but fails
 * instead of skipping.
 */
public interface PurityChangeActionCondition extends ProgressActionCondition {
    @Override
    default boolean test(OriginSource source, Identifier contextIdentifier, Object contextData,
                         ProgressDirection direction, String salt) {
        var bloodline = CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, contextIdentifier, source.getRegistryAccess());
        // An unregistered bloodline fails the condition rather than passing it.
        if (bloodline == null) return false;

        if (contextData instanceof BloodlineData data) {
            int purity = data.getPurity();
            // This is the same DOWN shift as PurityChangeAction, so a condition and its action see
            // the same purity level.
            if (direction == ProgressDirection.DOWN) purity = purity + 1;
            return this.test(source, bloodline, data, purity, direction);
        }

        // A context object that is not BloodlineData fails the condition. The salt is never passed
        // to the typed test.
        return false;
    }

    /**
     * Test with the resolved context objects.
     * @param source {@link OriginSource} passed to {@link #test(OriginSource, Identifier, Object, ProgressDirection, String)}
     * @param bloodline {@link Bloodline} object associated with the identifier.
     * @param data {@link BloodlineData} object of the context.
     * @param newPurity The purity level of this change; for {@link ProgressDirection#DOWN} it is one above the current purity.
     * @param direction {@link ProgressDirection} indicating if it's going up or down.
     * @return whether the condition passes.
     */
    boolean test(OriginSource source, Bloodline<?> bloodline, BloodlineData data, int newPurity, ProgressDirection direction);
}
