/*
 * Lets a data source's per-source state point back to the data source that defines it.
 */
package net.dorrinor.ascension.api.rpg_engine.source.data_source;

/**
 * The per-source state of a {@link DataSource}.
 */
public interface DataSourceInstance<S extends DataSource<?>> {
    S getDataSource();
}
