package net.dorrinor.ascension.api.ascension.core.skill.castable;

import net.minecraft.resources.Identifier;

/**
 * What a running cast shows: the skill, a skill-defined stage and the progress from 0 to 1.
 */
public record ActiveCastVisualState(Identifier skill, int stage, double progress) {
}
