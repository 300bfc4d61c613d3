/*
 * Contract each data source implements. It has hooks for when its instance enters or leaves an
 * origin source and for when loading finishes, and hooks that put the instance's effects on an
 * entity or take them off. It also supplies a factory for fresh instances and the handlers that
 * save and sync them. loadPriority decides when onAdded runs during a load, as LoadPriority
 * describes.
 */
package net.dorrinor.ascension.api.rpg_engine.source.data_source;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

/**
 * A kind of state that every origin source carries one instance of (paths, skills, golden cores...).
 * Data sources are registry entries of {@code CoreDataSources}; the registry id names the instance
 * in saved data and in sync patches.
 *
 * @param <I> the instance type
 */
public interface DataSource<I> {

    LoadPriority loadPriority();

    /**
     * The instance was put into the source (after a load, or when it replaces another instance).
     */
    void onAdded(OriginSource source, I newInstance);

    /**
     * The instance is being taken out of the source.
     */
    void onRemoved(OriginSource source, I oldInstance);

    void preFinishedLoading(OriginSource source, I newInstance);

    void finishedLoading(OriginSource source, I newInstance);

    void applyToEntity(LivingEntity livingEntity, I instance);

    void removeFromEntity(LivingEntity livingEntity, I instance);

    I newInstance(RegistryAccess registryAccess);

    Class<I> getInstanceClass();

    SerializerHandler<I> serializerHandler();

    /**
     * The flag picks the handler for a full patch or the one for a partial patch.
     */
    SyncHandler<I> syncHandler(boolean fullPatch);
}
