package net.dorrinor.ascension.api.ascension.core.technique;

/**
 * Marks classes that represent data for an {@link Technique}.
 */
public interface TechniqueData {
}
