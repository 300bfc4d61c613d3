/*
 * Adapts the general progress-action call into a realm-specific one. The context must be a
 * PathInstance, and the realm of the step is taken from it. Implementers write only the
 * seven-argument run, which gets the path id, the path and the realm's major and minor numbers.
 */
package net.dorrinor.ascension.api.ascension.core.path.realm.realm_change;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Progress action tied to a realm step of a path. Run from a path's own actions, the context is the
 * path instance: UP passes the realm entered, DOWN the realm just left.
 */
public interface RealmChangeAction extends ProgressAction {

    @Override
    default void run(UUID holderId, OriginSource source, Identifier contextIdentifier, Object contextData, ProgressDirection direction, String salt) {
        // A context that is not a path instance makes the action do nothing.
        if (contextData instanceof PathInstance<?> path) {
            // Any direction other than UP takes the DOWN branch. After a step down, the realm just
            // left is the path's next realm, not its current one.
            Realm realm = direction == ProgressDirection.UP ? path.getCurrentRealm() : path.getNextRealm();
            this.run(holderId, source, path.getPathId(), path, realm.majorRealm(), realm.minorRealm(), direction);
        }
    }

    /**
     * Implemented by each realm action; the realm here is already resolved from the step
     * direction.
     */
    void run(UUID holderId, OriginSource source, Identifier pathId, PathInstance<?> path, int majorRealm, int minorRealm, ProgressDirection direction);
}
