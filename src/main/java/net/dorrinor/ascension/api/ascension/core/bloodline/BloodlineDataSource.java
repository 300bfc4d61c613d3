/*
 * Connects an entity's BloodlineHolder to an origin source. Adding or removing the holder walks
 * every held bloodline instance. Each instance reports the paths it unlocks or releases, and these
 * go to AscensionOriginSourceHelper together with the bloodline's id. Entity effects are forwarded
 * the same way. The class also supplies NBT reading and writing under a "bloodlines" list, plus a
 * full or partial network sync handler.
 */
package net.dorrinor.ascension.api.ascension.core.bloodline;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.LoadPriority;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

/**
 * Bridges a BloodlineHolder into an OriginSource. Loaded after the paths, so the paths a bloodline
 * unlocks are claimed again by the bloodline rather than created anew.
 */
public class BloodlineDataSource implements DataSource<BloodlineHolder> {

    /**
     * These handlers are shared single instances, returned on every call rather than built per
     * holder.
     */
    public static final SerializerHandler<BloodlineHolder> SERIALIZER_HANDLER = new Serializer();
    public static final SyncHandler<BloodlineHolder> FULL_PATCH_SYNC_HANDLER = new BloodlineSyncHandlers.FullPatchSyncHandler();
    public static final SyncHandler<BloodlineHolder> PARTIAL_PATCH_SYNC_HANDLER = new BloodlineSyncHandlers.PartialPatchSyncHandler();

    @Override
    public LoadPriority loadPriority() {
        // NORMAL comes after the FIRST priority that PathDataSource uses.
        return LoadPriority.NORMAL;
    }

    @Override
    public void onAdded(OriginSource source, BloodlineHolder newInstance) {
        // The paths each instance's onAdded returns go to the helper with the bloodline id, so the
        // unlocks are tied to that bloodline.
        for (BloodlineInstance<?> instance : newInstance.getBloodlineInstances())
            AscensionOriginSourceHelper.addUnlockedPaths(source, instance.onAdded(source), instance.getBloodlineId());
    }

    @Override
    public void onRemoved(OriginSource source, BloodlineHolder oldInstance) {
        // Mirrors onAdded: the paths each bloodline reports on removal are released under the same
        // bloodline id.
        for (BloodlineInstance<?> instance : oldInstance.getBloodlineInstances())
            AscensionOriginSourceHelper.removeUnlockedPaths(source, instance.onRemoved(source), instance.getBloodlineId());
    }

    @Override
    public void preFinishedLoading(OriginSource source, BloodlineHolder newInstance) {}

    @Override
    public void finishedLoading(OriginSource source, BloodlineHolder newInstance) {}

    @Override
    public void applyToEntity(LivingEntity livingEntity, BloodlineHolder instance) {
        // Forwards the entity to every held bloodline in turn.
        for (BloodlineInstance<?> bloodline : instance.getBloodlineInstances()) bloodline.applyToEntity(livingEntity);
    }

    @Override
    public void removeFromEntity(LivingEntity livingEntity, BloodlineHolder instance) {
        for (BloodlineInstance<?> bloodline : instance.getBloodlineInstances()) bloodline.removeFromEntity(livingEntity);
    }

    @Override
    public BloodlineHolder newInstance(RegistryAccess registryAccess) {
        return new BloodlineHolder();
    }

    @Override
    public Class<BloodlineHolder> getInstanceClass() {
        return BloodlineHolder.class;
    }

    @Override
    public SerializerHandler<BloodlineHolder> serializerHandler() {
        return SERIALIZER_HANDLER;
    }

    @Override
    public SyncHandler<BloodlineHolder> syncHandler(boolean fullPatch) {
        // true selects the handler that sends the whole holder; false selects the partial one.
        return fullPatch ? FULL_PATCH_SYNC_HANDLER : PARTIAL_PATCH_SYNC_HANDLER;
    }

    private static final class Serializer implements SerializerHandler<BloodlineHolder> {
        @Override
        public BloodlineHolder read(ValueInput input, RegistryAccess access) {
            // Each "bloodlines" child is read on its own. A null result is skipped, and an
            // exception is only logged at debug level. Either way, one bad entry drops just that
            // bloodline and loading goes on. A missing list yields an empty holder.
            BloodlineHolder holder = new BloodlineHolder();
            for (ValueInput bloodlineInput : input.childrenListOrEmpty("bloodlines")) {
                try {
                    BloodlineInstance<?> instance = BloodlineInstance.read(bloodlineInput, access);
                    if (instance != null) holder.addBloodline(instance);
                } catch (Exception e) {
                    AscensionCraft.LOGGER.debug("Error loading bloodline", e);
                }
            }
            return holder;
        }

        @Override
        public void write(BloodlineHolder holder, ValueOutput output, RegistryAccess access) {
            // Writes one child per held instance, in the order the holder returns them, matching
            // the list that read expects.
            ValueOutput.ValueOutputList list = output.childrenList("bloodlines");
            for (BloodlineInstance<?> instance : holder.getBloodlineInstances()) instance.write(list.addChild(), access);
        }
    }
}
