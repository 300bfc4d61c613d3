/*
 * Defines a technique type: its display text, its lifecycle hooks, and how it creates, saves and
 * syncs its own data of type D. TechniqueInstance pairs one technique with one D and forwards its
 * calls here.
 */
package net.dorrinor.ascension.api.ascension.core.technique;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;

import org.jspecify.annotations.Nullable;

public interface Technique<D extends TechniqueData> {
    TechniqueType getType();

    /**
     * Data may be null, so the name and description must still be produced without an instance.
     */
    Component getName(final @Nullable D data);

    Component getDescription(final @Nullable D data);

    void onAdded(final OriginSource originSource, final TechniqueInstance<D> selfInstance);

    void onRemoved(final OriginSource originSource, final TechniqueInstance<D> selfInstance);

    /**
     * The entity hooks default to no-ops, while onAdded and onRemoved have no default and must be
     * implemented.
     */
    default void applyToEntity(final LivingEntity user, final TechniqueInstance<D> selfInstance) {}

    default void removeFromEntity(final LivingEntity user, final TechniqueInstance<D> selfInstance) {}

    /**
     * Gives fresh default data. TechniqueInstance calls it on creation, when saved data is absent,
     * and before a network decode fills it.
     */
    D newData(final RegistryAccess registryAccess);

    SerializerHandler<D> serializerHandler();

    SyncHandler<D> syncHandler();

    default RequirementHolder requirements() {
        return RequirementHolder.EMPTY;
    }

    default Optional<AscensionItemTooltipDefinition> itemTooltip() {
        return Optional.empty();
    }
}
