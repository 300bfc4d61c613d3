/*
 * Exposes a set of learnt techniques, held in a TechniqueHolder, as one data source. Each
 * lifecycle and entity hook here just loops over the holder's technique instances and forwards the
 * call to each one. Saving goes through the nested Serializer as a list of technique children.
 * Network sync uses one of two shared handlers, chosen by whether a full or partial patch is asked
 * for.
 */
package net.dorrinor.ascension.api.ascension.core.technique;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.LoadPriority;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

/**
 * Bridges a TechniqueHolder into an OriginSource. Techniques load last, as their stat growth reads
 * the realms of paths loaded before them.
 */
public class TechniqueDataSource implements DataSource<TechniqueHolder> {

    /**
     * One stateless instance, shared by every holder, because reading and writing keep no state
     * between calls.
     */
    public static final SerializerHandler<TechniqueHolder> SERIALIZER_HANDLER = new Serializer();
    public static final SyncHandler<TechniqueHolder> FULL_PATCH_SYNC_HANDLER = new TechniqueSyncHandlers.FullPatchSyncHandler();
    public static final SyncHandler<TechniqueHolder> PARTIAL_PATCH_SYNC_HANDLER = new TechniqueSyncHandlers.PartialPatchSyncHandler();

    /**
     * LAST makes techniques load after the other sources, so their stat growth can read realms
     * that are already in place.
     */
    @Override
    public LoadPriority loadPriority() {
        return LoadPriority.LAST;
    }

    /**
     * Each technique gets onAdded with the same source, in the order the holder's collection
     * returns them.
     */
    @Override
    public void onAdded(OriginSource source, TechniqueHolder newInstance) {
        for (TechniqueInstance<?> instance : newInstance.getTechniqueInstances()) instance.onAdded(source);
    }

    @Override
    public void onRemoved(OriginSource source, TechniqueHolder oldInstance) {
        for (TechniqueInstance<?> instance : oldInstance.getTechniqueInstances()) instance.onRemoved(source);
    }

    /**
     * Nothing to do at either loading stage, since each technique hooks in through onAdded and
     * applyToEntity.
     */
    @Override
    public void preFinishedLoading(OriginSource source, TechniqueHolder newInstance) {}

    @Override
    public void finishedLoading(OriginSource source, TechniqueHolder newInstance) {}

    /**
     * Forwards to every technique, so an empty holder leaves the entity untouched.
     */
    @Override
    public void applyToEntity(LivingEntity livingEntity, TechniqueHolder instance) {
        for (TechniqueInstance<?> technique : instance.getTechniqueInstances()) technique.applyToEntity(livingEntity);
    }

    @Override
    public void removeFromEntity(LivingEntity livingEntity, TechniqueHolder instance) {
        for (TechniqueInstance<?> technique : instance.getTechniqueInstances()) technique.removeFromEntity(livingEntity);
    }

    @Override
    public TechniqueHolder newInstance(RegistryAccess registryAccess) {
        return new TechniqueHolder();
    }

    @Override
    public Class<TechniqueHolder> getInstanceClass() {
        return TechniqueHolder.class;
    }

    @Override
    public SerializerHandler<TechniqueHolder> serializerHandler() {
        return SERIALIZER_HANDLER;
    }

    /**
     * True selects the full-patch handler and false the partial-patch one; both are shared
     * singletons.
     */
    @Override
    public SyncHandler<TechniqueHolder> syncHandler(boolean fullPatch) {
        return fullPatch ? FULL_PATCH_SYNC_HANDLER : PARTIAL_PATCH_SYNC_HANDLER;
    }

    /**
     * Reads and writes the holder as a list of children under the key "techniques".
     */
    private static final class Serializer implements SerializerHandler<TechniqueHolder> {
        /**
         * A missing "techniques" list gives an empty holder rather than an error.
         */
        @Override
        public TechniqueHolder read(ValueInput input, RegistryAccess access) {
            TechniqueHolder holder = new TechniqueHolder();
            for (ValueInput techniqueInput : input.childrenListOrEmpty("techniques")) {
                // Each entry is read on its own, so one bad or unknown technique is skipped and
                // the rest still load. For example, with three saved entries where the second
                // throws, the holder ends up with the first and third.
                try {
                    TechniqueInstance<?> instance = TechniqueInstance.read(techniqueInput, access);
                    // A null result means the entry could not become an instance, so it is skipped
                    // without a log.
                    if (instance != null) holder.addTechnique(instance);
                } catch (Exception e) {
                    // Logged at debug level only, so a technique dropped on load leaves no warning
                    // in the normal log.
                    AscensionCraft.LOGGER.debug("Error loading technique", e);
                }
            }
            return holder;
        }

        @Override
        public void write(TechniqueHolder holder, ValueOutput output, RegistryAccess access) {
            // Writes under the same "techniques" key that read looks for, one child for each
            // technique instance.
            ValueOutput.ValueOutputList list = output.childrenList("techniques");
            for (TechniqueInstance<?> instance : holder.getTechniqueInstances()) instance.write(list.addChild(), access);
        }
    }
}
