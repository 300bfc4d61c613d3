// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData (the game can't be had here): only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

/** The synched values of one entity, by accessor; setting a changed value tells the entity. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items;
    private boolean dirty;

    private SynchedEntityData(Entity entity, Map<Integer, DataItem<?>> items) {
        this.entity = entity;
        this.items = items;
    }

    /** Makes a new key (ids are unique across all classes here). */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Unlike the game, which numbers keys per entity class starting after its superclass's
        // last id and throws past 254, one counter serves every class here, so ids keep growing.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /**
     * Never cleared here, so it stays true after the first change, unlike the game, which clears
     * it when the dirty values are packed for sending.
     */
    public boolean isDirty() { return dirty; }

    public boolean hasItem(EntityDataAccessor<?> accessor) { return items.containsKey(accessor.id()); }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Unknown synched data key " + accessor.id() + " for " + entity.getClass().getSimpleName());
        return item;
    }

    public static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;
        private boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }

        public EntityDataAccessor<T> getAccessor() { return accessor; }
        public T getValue() { return value; }
        public boolean isDirty() { return dirty; }
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(Entity entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items.put(accessor.id(), new DataItem<>(accessor, accessor.serializer().copy(value)));
            return this;
        }

        /**
         * Unlike the game's builder, which throws when an id of the entity's class was left
         * undefined, this accepts whatever was defined.
         */
        public SynchedEntityData build() { return new SynchedEntityData(entity, items); }
    }
}
