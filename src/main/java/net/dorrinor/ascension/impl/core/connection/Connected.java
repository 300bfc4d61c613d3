package net.dorrinor.ascension.impl.core.connection;

/**
 * A definition type that carries a {@link ConnectionRequirements} set.
 */
public interface Connected {
    /**
     * requireAtLeastOne calls isEmpty() on this result, so it must not be null.
     */
    ConnectionRequirements connections();
}
