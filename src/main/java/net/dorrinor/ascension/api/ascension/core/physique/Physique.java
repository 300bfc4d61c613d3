package net.dorrinor.ascension.api.ascension.core.physique;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.physique.PhysiqueType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;

import org.jspecify.annotations.Nullable;

/**
 * The base interface for all physiques.
 *
 * @param <D> the data type associated with this physique
 */
public interface Physique<D extends PhysiqueData> {

    /**
     * Returns the physique type of this physique.
     */
    PhysiqueType getType();

    /**
     * Returns the name of this physique with respect to the provided {@code data},
     * which may be {@code null}.
     */
    Component getName(@Nullable D data);

    /**
     * Returns the description of this physique with respect to the provided {@code data},
     * which may be {@code null}.
     */
    Component getDescription(@Nullable D data);

    /**
     * Called when this physique is added, returning the paths affected as a result.
     *
     * @param source the source from which this call was initiated
     * @param data   the physique instance
     * @return a collection of path identifiers
     */
    Collection<Identifier> onAdded(OriginSource source, PhysiqueInstance<D> data);

    /**
     * Called when this physique is removed, returning the paths affected as a result.
     *
     * @param source the source from which this call was initiated
     * @param data   the physique instance
     * @return a collection of path identifiers
     */
    Collection<Identifier> onRemoved(OriginSource source, PhysiqueInstance<D> data);

    /**
     * Applies this physique to {@code entity}.
     *
     * @param entity the entity receiving this physique
     * @param data   the physique instance
     */
    void applyToEntity(LivingEntity entity, PhysiqueInstance<D> data);

    /**
     * Removes this physique from {@code entity}.
     *
     * @param entity the entity having this physique removed
     * @param data   the physique instance
     */
    void removeFromEntity(LivingEntity entity, PhysiqueInstance<D> data);

    /**
     * Creates a new instance of data for this physique.
     *
     * @param access the current access to registries
     * @return a new data instance
     */
    D newData(RegistryAccess access);

    /**
     * Returns the serializer handler for this physique's data,
     * used for saving (NBT).
     */
    SerializerHandler<D> serializerHandler();

    /**
     * Returns the sync handler for this physique's data,
     * used for network synchronisation.
     */
    SyncHandler<D> syncHandler();

    /**
     * Returns the paths unlocked by this physique. Defaults to empty.
     *
     * @return the identifiers of unlocked paths
     */
    default Collection<Identifier> unlockedPaths() {return List.of();}

    /**
     * Returns the requirements of this physique.
     * Defaults to {@link RequirementHolder#EMPTY}.
     *
     * @return the requirement holder for this physique
     */
    default RequirementHolder requirements() {return RequirementHolder.EMPTY;}

    /**
     * Returns the optional item tooltip definition for this physique,
     * or {@link Optional#empty()} by default.
     *
     * @return the tooltip definition, or empty
     */
    default Optional<AscensionItemTooltipDefinition> itemTooltip() {return Optional.empty();}
}
