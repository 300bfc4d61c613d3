/*
 * Defines one data-driven bloodline kind whose per-instance data is a single purity level. The
 * hooks onAdded, onRemoved and handlePurityChange all go through stepPurity, which moves the
 * purity one level at a time and fires the purity handler for each level it crosses. The
 * serializer and the sync handler carry only that integer, to disk under "purity" and over the
 * network as a raw int.
 */
package net.dorrinor.ascension.impl.core.bloodline;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineInstance;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionHolder;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.bloodline.BloodlineType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.datapack.bloodline.AscensionBloodlineTypes;

import org.jspecify.annotations.Nullable;

/**
 * Data-driven bloodline: unlocks its paths while held, and runs its purity handler once for every
 * purity level gained or lost. Adding it climbs from purity 0 to the held purity; removing it walks
 * back down to 0.
 */
public class SimpleBloodline implements Bloodline<SimpleBloodlineData> {

    private static final SerializerHandler<SimpleBloodlineData> SERIALIZER_HANDLER = new SerializerHandler<>() {
        @Override
        public SimpleBloodlineData read(ValueInput input, RegistryAccess access) {
            // A save with no purity entry loads at purity 1.
            return new SimpleBloodlineData(input.getIntOr("purity", 1));
        }

        @Override
        public void write(SimpleBloodlineData data, ValueOutput output, RegistryAccess access) {
            output.putInt("purity", data.getPurity());
        }
    };

    private static final SyncHandler<SimpleBloodlineData> SYNC_HANDLER = new SyncHandler<>() {
        @Override
        public void decode(SimpleBloodlineData existing, ByteBuf buf, RegistryAccess access) {
            // Decoding writes into the existing data object instead of making a new one, so
            // anything already holding that object sees the new purity.
            existing.setPurity(buf.readInt());
        }

        @Override
        public void encode(SimpleBloodlineData value, ByteBuf buf, RegistryAccess access) {
            buf.writeInt(value.getPurity());
        }
    };

    private final Component name;
    private final Component description;
    private final List<Identifier> unlockedPaths;
    private final ProgressActionHolder purityHandler;
    private final Optional<AscensionItemTooltipDefinition> itemTooltip;
    private final RequirementHolder requirements;

    /**
     * The third argument is the list of paths the bloodline unlocks (the "paths" field).
     */
    public SimpleBloodline(Component name, Component description, List<Identifier> unlockedPaths,
                           ProgressActionHolder purityHandler, Optional<AscensionItemTooltipDefinition> itemTooltip,
                           RequirementHolder requirements) {
        this.name = name;
        this.description = description;
        // Null arguments become empty defaults. The paths list is copied, so later changes to the
        // caller's list do not reach this bloodline.
        this.unlockedPaths = unlockedPaths == null ? List.of() : List.copyOf(unlockedPaths);
        // A missing handler becomes one with a fresh random id and no actions, so stepPurity can
        // always call run.
        this.purityHandler = purityHandler == null ? new ProgressActionHolder(UUID.randomUUID(), List.of()) : purityHandler;
        this.itemTooltip = itemTooltip == null ? Optional.empty() : itemTooltip;
        this.requirements = requirements == null ? RequirementHolder.EMPTY : requirements;
    }

    public List<Identifier> unlockedPaths() { return unlockedPaths; }
    public ProgressActionHolder getHolder() { return purityHandler; }
    @Override public Optional<AscensionItemTooltipDefinition> itemTooltip() { return itemTooltip; }
    @Override public RequirementHolder requirements() { return requirements; }

    @Override
    public BloodlineType getType() {
        return AscensionBloodlineTypes.SIMPLE_BLOODLINE_TYPE.get();
    }

    @Override public Component getName(@Nullable SimpleBloodlineData data) { return name; }
    @Override public Component getDescription(@Nullable SimpleBloodlineData data) { return description; }

    @Override
    public Collection<Identifier> onAdded(OriginSource source, BloodlineInstance<SimpleBloodlineData> instance) {
        // With purity 3 held, the data is reset to 0 and climbed back up. This runs UP with salts
        // id_1, id_2 and id_3 and ends at purity 3.
        int purity = instance.getData().getPurity();
        instance.getData().setPurity(0);
        stepPurity(source, instance, purity);
        // Adding and removing both hand back the full list of unlocked paths, whatever the purity
        // is.
        return unlockedPaths;
    }

    @Override
    public Collection<Identifier> onRemoved(OriginSource source, BloodlineInstance<SimpleBloodlineData> instance) {
        // With purity 3 held, stepPurity runs DOWN with id_3, id_2 and id_1 and leaves the data at
        // 0, before the saved value is written back.
        int purity = instance.getData().getPurity();
        stepPurity(source, instance, 0);
        // The data is left as it was, so the instance still tells the purity it was held at.
        instance.getData().setPurity(purity);
        return unlockedPaths;
    }

    @Override
    public void handlePurityChange(OriginSource source, BloodlineInstance<SimpleBloodlineData> instance, int newPurity) {
        // Going from 3 to 1 runs DOWN for id_3 and id_2, and going from 1 to 3 runs UP for id_2
        // and id_3. An unchanged purity runs nothing.
        stepPurity(source, instance, newPurity);
    }

    /**
     * One handler run per level. Going up, the data already holds the level reached; going down, it
     * holds the level below the one taken back. The salt names the bloodline and that level, so a
     * level's DOWN run matches its UP run.
     */
    private void stepPurity(OriginSource source, BloodlineInstance<SimpleBloodlineData> instance, int target) {
        SimpleBloodlineData data = instance.getData();
        Identifier id = instance.getBloodlineId();
        while (data.getPurity() < target) {
            data.setPurity(data.getPurity() + 1);
            purityHandler.run(source, id, data, ProgressDirection.UP, id + "_" + data.getPurity());
        }
        // The floor of 0 stops the walk at 0 even when the target is negative. The final setPurity
        // then stores the target exactly as given, which only makes a difference for a negative
        // target.
        while (data.getPurity() > Math.max(0, target)) {
            int level = data.getPurity();
            data.setPurity(level - 1);
            purityHandler.run(source, id, data, ProgressDirection.DOWN, id + "_" + level);
        }
        data.setPurity(target);
    }

    @Override public void applyToEntity(LivingEntity entity, BloodlineInstance<SimpleBloodlineData> instance) {}
    @Override public void removeFromEntity(LivingEntity entity, BloodlineInstance<SimpleBloodlineData> instance) {}

    /**
     * New instances start from SimpleBloodlineData's no-argument constructor, not from the
     * serializer's missing-key default of 1.
     */
    @Override public SimpleBloodlineData newData(RegistryAccess access) { return new SimpleBloodlineData(); }
    @Override public SerializerHandler<SimpleBloodlineData> serializerHandler() { return SERIALIZER_HANDLER; }
    @Override public SyncHandler<SimpleBloodlineData> syncHandler() { return SYNC_HANDLER; }
}
