package net.dorrinor.ascension.impl.core.golden_core;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.datapack.path.realm.PathRealmChangeEvent;
import net.dorrinor.ascension.api.ascension.event.path.PathAddedEvent;
import net.dorrinor.ascension.api.ascension.event.path.PathRemovedEvent;

/**
 * Forwards path realm changes, path additions and path removals to the golden cores of
 * the source through {@link AscensionOriginSourceHelper#syncGoldenCoreRealms}.
 */
@EventBusSubscriber(modid = "ascension")
public final class GoldenCoreEvents {

    /**
     * Holds static event handlers only and is never instantiated.
     */
    private GoldenCoreEvents() {}

    // --- realm change ----------------------------------------------------

    /**
     * A path's current realm just advanced.
     */
    @SubscribeEvent
    public static void onRealmUp(PathRealmChangeEvent.PathRealmUpEvent event) {
        syncRealm(event);
    }

    /**
     * A path's current realm just regressed.
     */
    @SubscribeEvent
    public static void onRealmDown(PathRealmChangeEvent.PathRealmDownEvent event) {
        syncRealm(event);
    }

    /**
     * Up and down both forward the event's new realm as given; the direction of the change is not
     * passed on.
     */
    private static void syncRealm(PathRealmChangeEvent event) {
        AscensionOriginSourceHelper.syncGoldenCoreRealms(
                event.getSource(),
                event.getPathId(),
                event.getPathInstance(),
                event.getRealm());
    }

    // --- path lifecycle --------------------------------------------------

    /**
     * A path was added to the source. Syncs with its current realm, or with no realm
     * when the path has no major realm yet.
     */
    @SubscribeEvent
    public static void onPathAdded(PathAddedEvent.Post event) {
        // The realm is picked from the instance at the moment the path is added, after addition
        // (Post event).
        PathInstance<?> instance = event.getPathInstance();
        // A negative major realm means the path has no major realm yet, so null is passed instead
        // of getCurrentRealm().
        AscensionOriginSourceHelper.syncGoldenCoreRealms(
                event.getSource(),
                event.getPathIdentifier(),
                instance,
                instance.getCurrentMajorRealm() < 0 ? null : instance.getCurrentRealm());
    }

    /**
     * A path was removed from the source. Syncs with no realm.
     */
    @SubscribeEvent
    public static void onPathRemoved(PathRemovedEvent.Post event) {
        // Always passes a null realm, the same value onPathAdded uses for a path with no major
        // realm.
        AscensionOriginSourceHelper.syncGoldenCoreRealms(
                event.getSource(),
                event.getPathIdentifier(),
                event.getPathInstance(),
                null);
    }
}
