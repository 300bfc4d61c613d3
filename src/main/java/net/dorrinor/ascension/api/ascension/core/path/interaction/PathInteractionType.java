/*
 * Three path interaction kinds, written by PathInteraction as lowercase names.
 */
package net.dorrinor.ascension.api.ascension.core.path.interaction;

public enum PathInteractionType {
    GENERATIVE,

    DESTRUCTIVE,

    RELATED
}
