package net.dorrinor.ascension.api.ascension.core.requirement;

import net.dorrinor.ascension.api.ascension.datapack.requirement.RequirementType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Condition tested against an OriginSource, tied to the datapack RequirementType it reports.
 */
public interface Requirement {

    /// {@return The RequirementType stored from datapack.}
    RequirementType getType();

    /// Test an OriginSource for the requirement.
    /// @param originSource The origin source to test.
    /// @return `true` if the source passes the requirement; `false` otherwise.
    boolean test(OriginSource originSource);
}
