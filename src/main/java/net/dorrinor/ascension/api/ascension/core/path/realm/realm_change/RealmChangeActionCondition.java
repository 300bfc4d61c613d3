/*
 * Lets conditions be written against the realm a step enters or leaves, instead of against a raw
 * context object. The default test unpacks a PathInstance context and passes its id, the path and
 * the realm numbers to the abstract test.
 */
package net.dorrinor.ascension.api.ascension.core.path.realm.realm_change;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionCondition;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Condition counterpart of RealmChangeAction; it resolves the realm of the step the same way and
 * fails when the context is not a path instance.
 */
public interface RealmChangeActionCondition extends ProgressActionCondition {

    @Override
    default boolean test(OriginSource source, Identifier contextIdentifier, Object contextData, ProgressDirection direction, String salt) {
        // Uses the same UP/DOWN realm choice as RealmChangeAction, so an action and its condition
        // always see the same realm for a step.
        if (contextData instanceof PathInstance<?> path) {
            Realm realm = direction == ProgressDirection.UP ? path.getCurrentRealm() : path.getNextRealm();
            return this.test(source, path.getPathId(), path, realm.majorRealm(), realm.minorRealm(), direction);
        }
        // Any other context, null included, makes the condition fail, so the listener's actions
        // are skipped.
        return false;
    }

    boolean test(OriginSource source, Identifier pathId, PathInstance<?> path, int majorRealm, int minorRealm, ProgressDirection direction);
}
