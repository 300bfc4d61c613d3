/*
 * Records what of an origin source still has to go out to clients, as a flag plus a set of data
 * sources. Patches start from full() or of(one source) and are combined with merge, which builds a
 * new patch and leaves both inputs unchanged. A full patch keeps an empty set, so readers check
 * isFullPatch before looking at getDataSources.
 */
package net.dorrinor.ascension.api.rpg_engine.source;

import java.util.HashSet;
import java.util.Set;

import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;

/**
 * What of an origin source has to be sent to clients: every data source (a full patch) or only the
 * named ones, with their partial sync handlers.
 */
public final class OriginSourcePatch {
    private final boolean fullPatch;
    private final Set<DataSource<?>> dataSources;

    private OriginSourcePatch(boolean fullPatch, Set<DataSource<?>> dataSources) {
        this.fullPatch = fullPatch;
        this.dataSources = dataSources;
    }

    public static OriginSourcePatch full() {
        return new OriginSourcePatch(true, new HashSet<>());
    }

    public static OriginSourcePatch of(DataSource<?> dataSource) {
        Set<DataSource<?>> set = new HashSet<>();
        set.add(dataSource);
        return new OriginSourcePatch(false, set);
    }

    public boolean isFullPatch() {
        return fullPatch;
    }

    /**
     * The live set is returned, not a copy.
     */
    public Set<DataSource<?>> getDataSources() {
        return dataSources;
    }

    /**
     * Merges another pending patch into a new one; a full patch swallows any partial one.
     */
    public OriginSourcePatch merge(OriginSourcePatch other) {
        // Example: of(A).merge(of(B)) gives a partial patch of {A, B}, while full().merge(of(A))
        // gives a full patch with no listed sources.
        if (fullPatch || other.fullPatch) return full();
        Set<DataSource<?>> set = new HashSet<>(dataSources);
        set.addAll(other.dataSources);
        return new OriginSourcePatch(false, set);
    }
}
