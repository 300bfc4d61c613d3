/*
 * Event base for a path moving by one realm. It carries the source, the path's id and instance,
 * and the realms before and after the step. PathRealmUpEvent and PathRealmDownEvent only tell the
 * direction apart, so a listener registered on the base type receives both.
 */
package net.dorrinor.ascension.api.ascension.datapack.path.realm;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Posted on the game bus after every single realm step of a path.
 */
public abstract class PathRealmChangeEvent extends Event {
    private final OriginSource source;
    private final Realm realm;
    /**
     * The realm held just before this one step, not before the whole change.
     */
    private final Realm oldRealm;
    private final Identifier pathId;
    private final PathInstance<?> pathInstance;

    protected PathRealmChangeEvent(OriginSource source, Realm realm, Realm oldRealm, Identifier pathId, PathInstance<?> pathInstance) {
        this.source = source;
        this.realm = realm;
        this.oldRealm = oldRealm;
        this.pathId = pathId;
        this.pathInstance = pathInstance;
    }

    public OriginSource getSource() {return source;}

    /**
     * The realm the path is in after the step.
     */
    public Realm getRealm() {return realm;}

    public Realm getOldRealm() {return oldRealm;}

    public Identifier getPathId() {return pathId;}

    public PathInstance<?> getPathInstance() {return pathInstance;}

    /**
     * Posted when the step moved the path up from oldRealm to realm.
     */
    public static class PathRealmUpEvent extends PathRealmChangeEvent {
        public PathRealmUpEvent(OriginSource source, Realm realm, Realm oldRealm, Identifier pathId, PathInstance<?> pathInstance) {
            super(source, realm, oldRealm, pathId, pathInstance);
        }
    }

    /**
     * Posted when the step moved the path down from oldRealm to realm.
     */
    public static class PathRealmDownEvent extends PathRealmChangeEvent {
        public PathRealmDownEvent(OriginSource source, Realm realm, Realm oldRealm, Identifier pathId, PathInstance<?> pathInstance) {
            super(source, realm, oldRealm, pathId, pathInstance);
        }
    }
}
