/*
 * Base of every progress action type: a registered subclass returns the map codec that reads and
 * writes progress actions of that type.
 */
package net.dorrinor.ascension.api.ascension.datapack.progresison;

import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;

/**
 * The type of a progress action, naming the codec its "type" field dispatches to.
 */
public abstract class ProgressActionType {
    public abstract MapCodec<? extends ProgressAction> codec();
}
