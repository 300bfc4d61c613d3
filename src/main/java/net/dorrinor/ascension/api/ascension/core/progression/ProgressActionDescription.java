/*
 * Holds one player-facing line describing what a progress action grants, together with the raw
 * number behind it.
 */
package net.dorrinor.ascension.api.ascension.core.progression;

import net.minecraft.network.chat.Component;

/**
 * One line shown to players about what a progress action gives: a label, its displayed value and
 * the raw number behind it.
 */
public record ProgressActionDescription(Component label, Component value, double amount) {

    /**
     * Same as the constructor; amount is kept as given, with no rounding or clamping.
     */
    public static ProgressActionDescription numeric(Component label, Component value, double amount) {
        return new ProgressActionDescription(label, value, amount);
    }
}
