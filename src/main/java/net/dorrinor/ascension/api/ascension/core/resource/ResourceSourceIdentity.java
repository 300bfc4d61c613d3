/*
 * Identifies who requested a resource transaction, by id and by kind tags. Simple is the standard
 * implementation, and of builds one.
 */
package net.dorrinor.ascension.api.ascension.core.resource;

import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Who asks for a resource transaction, and what kind of asker it is.
 */
public interface ResourceSourceIdentity {

    Identifier id();

    Set<Tags> tags();

    /**
     * Set.of rejects duplicate tags, so passing SKILL twice throws.
     */
    static ResourceSourceIdentity of(Identifier id, Tags... tags) {
        return new Simple(id, Set.of(tags));
    }

    enum Tags {
        SKILL
    }

    record Simple(Identifier id, Set<Tags> tags) implements ResourceSourceIdentity {
        public Simple {
            // A null tag set becomes empty, and any other set is copied so it cannot change later.
            tags = tags == null ? Set.of() : Set.copyOf(tags);
        }
    }
}
