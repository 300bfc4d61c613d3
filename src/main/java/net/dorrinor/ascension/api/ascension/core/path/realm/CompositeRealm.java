package net.dorrinor.ascension.api.ascension.core.path.realm;

/**
 * A realm described by a {@link CompositeRealmDefinition}.
 */
public interface CompositeRealm {

    /**
     * The definition supplies names, tribulations and progress limits for each realm index.
     */
    CompositeRealmDefinition definition();

    int getCurrentRealm();
}
