package net.dorrinor.ascension.api.ascension.core.golden_core;

/**
 * Per-instance data of a {@link GoldenCore}.
 */
public interface GoldenCoreData {
}
