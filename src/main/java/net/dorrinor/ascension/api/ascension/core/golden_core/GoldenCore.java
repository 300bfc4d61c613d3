package net.dorrinor.ascension.api.ascension.core.golden_core;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.golden_core.GoldenCoreType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;

import org.jspecify.annotations.Nullable;

/**
 * Core definition for an entity's golden core.
 * D must implement {@link GoldenCoreData}.
 */
public interface GoldenCore<D extends GoldenCoreData> {
    GoldenCoreType getType();

    /**
     * Data may be null, so name and description must render without instance data.
     */
    Component getName(@Nullable D data);
    Component getDescription(@Nullable D data);

    void onAdded(OriginSource originSource, GoldenCoreInstance<D> goldenCore);
    void onRemoved(OriginSource originSource, GoldenCoreInstance<D> goldenCore);

    /**
     * Called for every realm step above the golden core's acquisition realm that is entered or left.
     * It may be called multiple times if the realm changes by more than one step.
     * @param originSource Origin source that owns the golden core.
     * @param goldenCore The specific golden core instance.
     * @param path Path instance the golden core is linked to.
     * @param newRealm Realm of this step.
     * @param direction {@link ProgressDirection} describing if the realm is being
     *                  {@link ProgressDirection#UP increased} or {@link ProgressDirection#DOWN decreased}
     */
    void onRealmChange(OriginSource originSource, GoldenCoreInstance<D> goldenCore, PathInstance<?> path, Realm newRealm, ProgressDirection direction);

    void applyToEntity(LivingEntity livingEntity, GoldenCoreInstance<D> goldenCore);
    void removeFromEntity(LivingEntity livingEntity, GoldenCoreInstance<D> goldenCore);

    /**
     * Builds fresh instance data. It is used on creation, when saved data is missing or
     * unreadable, and as the object that network decoding fills.
     */
    D newData(RegistryAccess access);

    /**
     * The serializer handles saved data, and the sync handler handles network data. The instance
     * length-prefixes the synced bytes.
     */
    SerializerHandler<D> serializerHandler();
    SyncHandler<D> syncHandler();

    /**
     * By default the core has no requirements.
     */
    default RequirementHolder requirements() {
        return RequirementHolder.EMPTY;
    }

    default Optional<AscensionItemTooltipDefinition> itemTooltip() {
        return Optional.empty();
    }
}
