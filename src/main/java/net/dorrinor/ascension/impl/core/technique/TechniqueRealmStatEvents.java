/*
 * Bridges path events to SimpleTechnique stat growth. Realm up and down events forward the old and
 * new realm, a newly added path counts as growing from no realm to its current one, and a removed
 * path as falling from its current realm to none. Each change goes to every SimpleTechnique the
 * player holds; other technique kinds are ignored.
 */
package net.dorrinor.ascension.impl.core.technique;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueInstance;
import net.dorrinor.ascension.api.ascension.datapack.path.realm.PathRealmChangeEvent;
import net.dorrinor.ascension.api.ascension.event.path.PathAddedEvent;
import net.dorrinor.ascension.api.ascension.event.path.PathRemovedEvent;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

/**
 * Keeps technique realm stat growth in step with path realm changes.
 */
@EventBusSubscriber(modid = "ascension")
public final class TechniqueRealmStatEvents {
    private TechniqueRealmStatEvents() {}

    @SubscribeEvent
    public static void onRealmUp(PathRealmChangeEvent.PathRealmUpEvent event) {
        update(event.getSource(), event.getPathId(), event.getOldRealm(), event.getRealm());
    }

    @SubscribeEvent
    public static void onRealmDown(PathRealmChangeEvent.PathRealmDownEvent event) {
        update(event.getSource(), event.getPathId(), event.getOldRealm(), event.getRealm());
    }

    @SubscribeEvent
    public static void onPathAdded(PathAddedEvent.Post event) {
        // A path that has not started (major realm below zero) is treated as having no realm, so
        // adding it grants nothing.
        Realm realm = event.getPathInstance().getCurrentMajorRealm() < 0 ? null : event.getPathInstance().getCurrentRealm();
        update(event.getSource(), event.getPathIdentifier(), null, realm);
    }

    @SubscribeEvent
    public static void onPathRemoved(PathRemovedEvent.Post event) {
        // Removal uses the realm the removed instance reports, so everything granted for that path
        // is taken back.
        Realm realm = event.getPathInstance().getCurrentMajorRealm() < 0 ? null : event.getPathInstance().getCurrentRealm();
        update(event.getSource(), event.getPathIdentifier(), realm, null);
    }

    private static void update(OriginSource source, Identifier pathId, @Nullable Realm oldRealm, @Nullable Realm newRealm) {
        // Each technique checks for itself whether its bonuses and rates name pathId, so sending
        // every change to every technique leaves unrelated techniques unchanged.
        for (TechniqueInstance<?> instance : AscensionOriginSourceHelper.getTechniqueInstances(source)) {
            if (instance.getTechnique() instanceof SimpleTechnique technique) {
                technique.updateRealmStatGrowth(source, instance.getTechniqueId(), pathId, oldRealm, newRealm);
            }
        }
    }
}
