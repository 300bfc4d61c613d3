/*
 * The value a data source returns from loadPriority; FIRST, NORMAL and LAST are declared in the
 * order their sources are added.
 */
package net.dorrinor.ascension.api.rpg_engine.source.data_source;

/**
 * Order in which the data sources of a loaded origin source are handed to {@link DataSource#onAdded}.
 * NO_LOAD sources are read back but never re-added on load: their content is claimed again by the
 * sources loaded before them (a path replaying its tribulations re-claims its golden cores).
 */
public enum LoadPriority {
    FIRST,
    NORMAL,
    LAST,
    NO_LOAD
}
