/*
 * Base of every requirement type: a registered subclass returns the map codec that reads and
 * writes requirements of that type.
 */
package net.dorrinor.ascension.api.ascension.datapack.requirement;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.requirement.Requirement;

/**
 * The type of a datapack requirement, naming the codec its "type" field dispatches to.
 */
public abstract class RequirementType {
    public abstract MapCodec<? extends Requirement> codec();
}
