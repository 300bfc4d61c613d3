/*
 * Event carrying the origin source, the path's id and its instance when a path joins a source. The
 * abstract base holds the data, and Post is the concrete event that is posted.
 */
package net.dorrinor.ascension.api.ascension.event.path;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Posted on the game bus when a path is added to an origin source.
 */
public abstract class PathAddedEvent extends Event {
    private final OriginSource source;
    private final Identifier pathIdentifier;
    private final PathInstance<?> pathInstance;

    protected PathAddedEvent(OriginSource source, Identifier pathIdentifier, PathInstance<?> pathInstance) {
        this.source = source;
        this.pathIdentifier = pathIdentifier;
        this.pathInstance = pathInstance;
    }

    /**
     * The getters hand back the exact references the poster passed in; nothing is copied.
     */
    public OriginSource getSource() {return source;}
    public Identifier getPathIdentifier() {return pathIdentifier;}
    public PathInstance<?> getPathInstance() {return pathInstance;}

    /**
     * After the path is in the source and its realms have been entered.
     */
    public static class Post extends PathAddedEvent {
        public Post(OriginSource source, Identifier pathIdentifier, PathInstance<?> pathInstance) {
            super(source, pathIdentifier, pathInstance);
        }
    }
}
