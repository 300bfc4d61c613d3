/*
 * A step that runs once when a tribulation instance finishes, given the outcome, and is saved with
 * the instance through its type.
 */
package net.dorrinor.ascension.api.ascension.core.tribulation;

import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationResolutionActionType;

/**
 * Run by the tribulation manager when an instance succeeds or fails. Saved with the instance
 * through {@link TribulationResolutionActionType#CODEC}.
 */
public interface TribulationResolutionAction {
    TribulationResolutionActionType getType();

    void resolve(TribulationResolutionContext context);
}
