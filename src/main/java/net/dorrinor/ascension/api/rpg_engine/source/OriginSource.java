/*
 * Holds one instance per registered data source for a single entity, plus the stat containers
 * built from modifiers. getDataSource creates instances lazily, and read replaces them wholesale.
 * write and encode walk the data source registry and hand each instance to its handler, so saved
 * data and packets are organised by data source id. read restores every instance before any load
 * callback runs, while decode fills existing instances in place.
 */
package net.dorrinor.ascension.api.rpg_engine.source;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.LoadPriority;
import net.dorrinor.zenithlib.network.ByteBufHelpers;
import net.dorrinor.zenithlib.stats.Stat;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainer;

import org.jspecify.annotations.Nullable;

/**
 * Everything an entity has cultivated: one instance of every registered {@link DataSource} (paths,
 * skills, golden cores...) and the stats their modifiers build. The source is attached to its
 * entity, saved with it through each data source's serializer handler and sent to clients through
 * their sync handlers.
 */
public class OriginSource {

    private final LivingEntity entity;
    /**
     * A LinkedHashMap keeps the order in which data sources were first stored, but nothing here
     * iterates it; every loop walks the registry instead.
     */
    private final Map<DataSource<?>, Object> instances = new LinkedHashMap<>();
    /**
     * A container is added with the first modifier for a stat and is never removed, even after its
     * last modifier is taken off.
     */
    private final Map<Stat, ValueContainer<Double>> stats = new HashMap<>();

    public OriginSource(LivingEntity entity) {
        this.entity = entity;
    }

    public RegistryAccess getRegistryAccess() {
        return entity.registryAccess();
    }

    public LivingEntity getEntity() {
        return entity;
    }

    /**
     * This is a reference comparison, so another object for the same mob does not match.
     */
    public boolean isAttachedTo(LivingEntity livingEntity) {
        return entity == livingEntity;
    }

    public Iterable<? extends LivingEntity> getAttachedEntities() {
        return List.of(entity);
    }

    /**
     * The instance of the data source in this source, created fresh the first time it is asked for.
     */
    @SuppressWarnings("unchecked")
    public <I> I getDataSource(DataSource<I> dataSource) {
        // Creates and stores an instance on first request. The unchecked cast holds because each
        // key only ever maps to an instance that the same data source made or read.
        Object instance = instances.get(dataSource);
        if (instance == null) {
            instance = dataSource.newInstance(getRegistryAccess());
            instances.put(dataSource, instance);
        }
        return (I) instance;
    }

    // -----------------------------------
    // Stats
    // -----------------------------------

    /**
     * The stat's value with every modifier applied, or its base value when none is held.
     */
    public double getStat(Stat stat) {
        ValueContainer<Double> container = stats.get(stat);
        return container == null ? stat.getDefaultValue() : container.getValue();
    }

    public @Nullable ValueContainer<Double> getStatInstance(Stat stat) {
        return stats.get(stat);
    }

    private ValueContainer<Double> statContainer(Stat stat) {
        // The container starts at the stat's default value, so the first modifier applies on top
        // of that base.
        return stats.computeIfAbsent(stat, s -> ValueContainer.ofDouble(s.getDefaultValue()));
    }

    public void addFlatStatModifier(Stat stat, Modifier<Double> modifier) {
        // A null stat is ignored and creates no container.
        if (stat == null) return;
        statContainer(stat).addFlatModifier(modifier);
    }

    public void addMultiplierStatModifier(Stat stat, Modifier<Double> modifier) {
        if (stat == null) return;
        statContainer(stat).addMultiplierModifier(modifier);
    }

    public void removeStatModifier(Stat stat, Identifier id) {
        if (stat == null) return;
        ValueContainer<Double> container = stats.get(stat);
        // No container means no modifier was ever added, so there is nothing to remove, and no
        // container is created.
        if (container == null) return;
        container.removeModifier(id);
    }

    /**
     * The stats live on the source itself and are read from it (getStat), so there is no separate
     * holder on the entity to refresh; this only tells the entity data that the source changed.
     */
    public void updateEntityStatHolder() {
    }

    /**
     * This is the live map, not a copy: changes made through it change this source's stats.
     */
    public Map<Stat, ValueContainer<Double>> getStats() {
        return stats;
    }

    // -----------------------------------
    // Saving
    // -----------------------------------

    public void write(ValueOutput output) {
        RegistryAccess access = getRegistryAccess();
        // Each data source is written under a child named by its registry id string, which read
        // uses to find it again. A data source whose id changes will not find data saved under the
        // old name.
        for (DataSource<?> dataSource : CoreDataSources.DATA_SOURCE_REGISTRY) {
            Identifier id = CoreDataSources.DATA_SOURCE_REGISTRY.getKey(dataSource);
            if (id == null) continue;
            // A failure is logged and affects only that data source's child; the others are still
            // written.
            try {
                writeOne(dataSource, output.child(id.toString()), access);
            } catch (Exception e) {
                AscensionCraft.LOGGER.error("Error writing data source {}", id, e);
            }
        }
    }

    private <I> void writeOne(DataSource<I> dataSource, ValueOutput output, RegistryAccess access) {
        dataSource.serializerHandler().write(getDataSource(dataSource), output, access);
    }

    /**
     * Reads every data source's instance back and hands them to their data sources in load order.
     * NO_LOAD sources are only read: what they held is claimed again by the others as they load.
     */
    public void read(ValueInput input) {
        RegistryAccess access = getRegistryAccess();
        // Only data sources that were read without an exception enter this list, so the load
        // passes below skip any that failed, and a failed one keeps whatever instance it already
        // held.
        List<DataSource<?>> loaded = new ArrayList<>();
        for (DataSource<?> dataSource : CoreDataSources.DATA_SOURCE_REGISTRY) {
            Identifier id = CoreDataSources.DATA_SOURCE_REGISTRY.getKey(dataSource);
            if (id == null) continue;
            try {
                // A missing child, such as a data source with nothing saved yet, gives null, and a
                // fresh instance takes its place.
                Object instance = input.child(id.toString())
                        .map(child -> (Object) dataSource.serializerHandler().read(child, access))
                        .orElse(null);
                instances.put(dataSource, instance != null ? instance : dataSource.newInstance(access));
                loaded.add(dataSource);
            } catch (Exception e) {
                AscensionCraft.LOGGER.error("Error reading data source {}", id, e);
            }
        }
        // List.sort is stable, so data sources with equal priority keep registry order; priorities
        // are compared by LoadPriority's natural order.
        loaded.sort(Comparator.comparing(DataSource::loadPriority));
        // Each pass finishes over the whole list before the next one starts, so every
        // preFinishedLoading runs after all onAdded calls, and so on for the later passes.
        for (DataSource<?> dataSource : loaded) {
            // NO_LOAD skips only onAdded; those data sources still take part in the three later
            // passes.
            if (dataSource.loadPriority() != LoadPriority.NO_LOAD) {
                added(dataSource);
            }
        }
        for (DataSource<?> dataSource : loaded) {
            preFinished(dataSource);
        }
        for (DataSource<?> dataSource : loaded) {
            finished(dataSource);
        }
        for (DataSource<?> dataSource : loaded) {
            applyTo(dataSource, entity);
        }
    }

    private <I> void added(DataSource<I> dataSource) {
        dataSource.onAdded(this, getDataSource(dataSource));
    }

    private <I> void preFinished(DataSource<I> dataSource) {
        dataSource.preFinishedLoading(this, getDataSource(dataSource));
    }

    private <I> void finished(DataSource<I> dataSource) {
        dataSource.finishedLoading(this, getDataSource(dataSource));
    }

    private <I> void applyTo(DataSource<I> dataSource, LivingEntity livingEntity) {
        dataSource.applyToEntity(livingEntity, getDataSource(dataSource));
    }

    // -----------------------------------
    // Network
    // -----------------------------------

    /**
     * Layout: a full flag, a count, then per data source its id and a length-prefixed slice written
     * by its full or partial sync handler.
     */
    public void encode(OriginSourcePatch patch, ByteBuf buf) {
        RegistryAccess access = getRegistryAccess();
        List<DataSource<?>> sent = new ArrayList<>();
        for (DataSource<?> dataSource : CoreDataSources.DATA_SOURCE_REGISTRY) {
            // A full patch sends every registered data source regardless of the patch's list; a
            // partial patch sends only the ones it names, in registry order.
            if (patch.isFullPatch() || patch.getDataSources().contains(dataSource)) sent.add(dataSource);
        }
        buf.writeBoolean(patch.isFullPatch());
        buf.writeInt(sent.size());
        for (DataSource<?> dataSource : sent) {
            ByteBufHelpers.encodeIdentifier(CoreDataSources.DATA_SOURCE_REGISTRY.getKey(dataSource), buf);
            // Each data source is first encoded into its own buffer so its byte length is known
            // before it is written. A 12-byte slice goes out as the int 12 followed by those 12
            // bytes, which lets decode skip a slice it cannot use.
            ByteBuf dataBuf = Unpooled.buffer();
            encodeOne(dataSource, patch.isFullPatch(), dataBuf, access);
            buf.writeInt(dataBuf.readableBytes());
            buf.writeBytes(dataBuf);
        }
    }

    private <I> void encodeOne(DataSource<I> dataSource, boolean full, ByteBuf buf, RegistryAccess access) {
        dataSource.syncHandler(full).encode(getDataSource(dataSource), buf, access);
    }

    public void decode(ByteBuf buf) {
        RegistryAccess access = getRegistryAccess();
        // The flag selects the same handler kind, full or partial, that the sender used for every
        // slice.
        boolean full = buf.readBoolean();
        int count = buf.readInt();
        for (int i = 0; i < count; i++) {
            Identifier id = ByteBufHelpers.decodeIdentifier(buf);
            // readSlice moves past the whole slice whether or not it is decoded, so a handler that
            // reads too little cannot shift the next entry.
            ByteBuf dataBuf = buf.readSlice(buf.readInt());
            DataSource<?> dataSource = CoreDataSources.DATA_SOURCE_REGISTRY.getValue(id);
            // Unknown data sources are skipped; the slice keeps the buffer aligned.
            if (dataSource == null) continue;
            decodeOne(dataSource, full, dataBuf, access);
        }
    }

    /**
     * Decodes into the existing instance, creating one first if needed, instead of replacing it.
     */
    private <I> void decodeOne(DataSource<I> dataSource, boolean full, ByteBuf buf, RegistryAccess access) {
        dataSource.syncHandler(full).decode(getDataSource(dataSource), buf, access);
    }
}
