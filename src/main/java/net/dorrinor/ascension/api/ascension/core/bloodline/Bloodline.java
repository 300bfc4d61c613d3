/*
 * Defines a bloodline's behaviour for one data type D. It covers display text, the path grants
 * made when the bloodline is added or removed, purity changes, effects on a living entity, and how
 * its data is created, saved and synced. BloodlineDataSource drives these calls through each
 * BloodlineInstance.
 */
package net.dorrinor.ascension.api.ascension.core.bloodline;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.bloodline.BloodlineType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;

import org.jspecify.annotations.Nullable;

/**
 * The base interface for all bloodlines.
 *
 * @param <D> the data type associated with this bloodline
 */
public interface Bloodline<D extends BloodlineData> {

    BloodlineType getType();

    /** Data may be null, so names must be producible without an instance. */
    Component getName(@Nullable D data);

    Component getDescription(@Nullable D data);

    /** Called when the bloodline is added; returns the paths it unlocks. */
    Collection<Identifier> onAdded(OriginSource source, BloodlineInstance<D> instance);

    /** Called when the bloodline is removed; returns the paths it unlocked. */
    Collection<Identifier> onRemoved(OriginSource source, BloodlineInstance<D> instance);

    /** Moves the instance's purity to {@code newPurity}, running whatever the purity steps grant or take back. */
    void handlePurityChange(OriginSource source, BloodlineInstance<D> instance, int newPurity);

    /**
     * Applies the bloodline's effects to a live entity. BloodlineDataSource calls it for every
     * held bloodline.
     */
    void applyToEntity(LivingEntity entity, BloodlineInstance<D> instance);

    /**
     * Counterpart of applyToEntity, called for every held bloodline when the holder is taken off
     * an entity.
     */
    void removeFromEntity(LivingEntity entity, BloodlineInstance<D> instance);

    /**
     * Builds fresh data of type D for a newly created instance.
     */
    D newData(RegistryAccess access);

    SerializerHandler<D> serializerHandler();

    SyncHandler<D> syncHandler();

    /**
     * No requirements by default, so bloodlines without conditions need not override this.
     */
    default RequirementHolder requirements() {return RequirementHolder.EMPTY;}

    /**
     * Empty by default, meaning no item tooltip is shown for the bloodline.
     */
    default Optional<AscensionItemTooltipDefinition> itemTooltip() {return Optional.empty();}
}
