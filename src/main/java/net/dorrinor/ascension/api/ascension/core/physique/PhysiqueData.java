package net.dorrinor.ascension.api.ascension.core.physique;

/**
 * A common interface for all data that a {@link Physique} can carry.
 * The definition of this data may vary depending on its implementation.
 */
public interface PhysiqueData {
}
