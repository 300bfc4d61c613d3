/*
 * Holds shared ResourceSourceIdentity constants that resource transactions record as their source.
 * The class cannot be instantiated.
 */
package net.dorrinor.ascension.impl.resource;

import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceSourceIdentity;

/**
 * Shared identities of resource transaction askers.
 */
public final class AscensionResourceSources {
    /** A change made directly, as by a consumed item, rather than by a skill. */
    public static final ResourceSourceIdentity DIRECT = ResourceSourceIdentity.of(AscensionCraft.prefix("direct"));

    private AscensionResourceSources() {}
}
