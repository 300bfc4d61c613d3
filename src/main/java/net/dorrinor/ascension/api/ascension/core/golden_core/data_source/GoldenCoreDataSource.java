/*
 * Connects golden-core holders to the data source framework: it hands out a new empty holder, a
 * shared serializer, and a full or partial sync handler, and passes entity apply and remove calls
 * on to every core in a holder. When a holder is attached to an origin source, its cores and
 * owners are snapshotted, the holder is emptied, and each core is added again once per owner
 * through AscensionOriginSourceHelper. Detaching removes each core once per owner through the same
 * helper, then restores the holder from the snapshot. The two loading hooks do nothing.
 */
package net.dorrinor.ascension.api.ascension.core.golden_core.data_source;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCoreInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.LoadPriority;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

public class GoldenCoreDataSource implements DataSource<GoldenCoreHolder> {

    public static final SerializerHandler<GoldenCoreHolder> SERIALIZER_HANDLER = new GoldenCoreSerializerHandler();
    public static final SyncHandler<GoldenCoreHolder> FULL_PATCH_SYNC_HANDLER = new GoldenCoreSyncHandlers.FullPatchSyncHandler();
    public static final SyncHandler<GoldenCoreHolder> PARTIAL_PATCH_SYNC_HANDLER = new GoldenCoreSyncHandlers.PartialPatchSyncHandler();

    @Override
    public LoadPriority loadPriority() {
        return LoadPriority.NO_LOAD;
    }

    @Override
    public void onAdded(OriginSource source, GoldenCoreHolder newInstance) {
        Map<UUID, GoldenCoreInstance<?>> rawCores = newInstance.getGoldenCoreSnapshot();
        Map<UUID, Set<Identifier>> rawOwners = newInstance.getOwnerSnapshot();
        // Both snapshots are independent copies, so emptying the holder here does not lose the
        // data replayed below.
        newInstance.clearContainer();
        rawCores.forEach((id, instance) -> {
            // A core with no owner entry gets an empty set and is therefore not added again.
            for (Identifier owner : rawOwners.getOrDefault(id, Set.of()))
                AscensionOriginSourceHelper.addGoldenCore(source, instance, owner);
        });
    }

    @Override
    public void onRemoved(OriginSource source, GoldenCoreHolder oldInstance) {
        Map<UUID, GoldenCoreInstance<?>> rawCores = oldInstance.getGoldenCoreSnapshot();
        Map<UUID, Set<Identifier>> rawOwners = oldInstance.getOwnerSnapshot();
        rawCores.keySet().forEach(id -> {
            for (Identifier owner : rawOwners.getOrDefault(id, Set.of()))
                AscensionOriginSourceHelper.removeGoldenCore(source, id, owner);
        });
        // Putting the snapshot back after the per-owner removals leaves the detached holder with
        // its cores and owners, and restore marks every core dirty.
        oldInstance.restore(rawCores, rawOwners);
    }

    @Override
    public void preFinishedLoading(OriginSource source, GoldenCoreHolder newInstance) {}

    @Override
    public void finishedLoading(OriginSource source, GoldenCoreHolder newInstance) {}

    @Override
    public void applyToEntity(LivingEntity livingEntity, GoldenCoreHolder instance) {
        // Iterates the holder's live values view, so cores must not be added or removed during
        // these calls.
        for (GoldenCoreInstance<?> goldenCore : instance.getGoldenCoreInstances())
            goldenCore.applyToEntity(livingEntity);
    }

    @Override
    public void removeFromEntity(LivingEntity livingEntity, GoldenCoreHolder instance) {
        for (GoldenCoreInstance<?> goldenCore : instance.getGoldenCoreInstances())
            goldenCore.removeFromEntity(livingEntity);
    }

    @Override
    public GoldenCoreHolder newInstance(RegistryAccess registryAccess) {
        return new GoldenCoreHolder();
    }

    @Override
    public Class<GoldenCoreHolder> getInstanceClass() {
        return GoldenCoreHolder.class;
    }

    @Override
    public SerializerHandler<GoldenCoreHolder> serializerHandler() {
        return SERIALIZER_HANDLER;
    }

    @Override
    public SyncHandler<GoldenCoreHolder> syncHandler(boolean fullPatch) {
        // true selects the handler that sends every core; false sends only changes made since the
        // last encode.
        return fullPatch ? FULL_PATCH_SYNC_HANDLER : PARTIAL_PATCH_SYNC_HANDLER;
    }
}
