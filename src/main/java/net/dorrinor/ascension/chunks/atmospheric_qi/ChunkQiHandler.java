/*
 * Holds a chunk's qi amount against capacity and regeneration totals kept in value containers, and
 * serves the QiHandler operations on it. Reads go through getQi and getCapacity. These cut the raw
 * qi field to the capacity and keep the capacity from going below zero. A loaded amount above the
 * current capacity is therefore reported as the capacity.
 */
package net.dorrinor.ascension.chunks.atmospheric_qi;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.qi.QiHandler;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainer;

/**
 * The atmospheric qi of a chunk. Capacity and regeneration are value containers (both 0 until a
 * modifier gives them a value); the held qi is clamped to the capacity. Only the qi amount is saved;
 * the modifiers are given again by whatever sets them up.
 */
public class ChunkQiHandler implements QiHandler {

    /**
     * Only the raw qi is stored; a missing field reads as 0.
     */
    public static final MapCodec<ChunkQiHandler> CODEC = Codec.LONG.optionalFieldOf("qi", 0L)
            .xmap(ChunkQiHandler::new, handler -> handler.qi);

    private final ValueContainer<Long> capacity = ValueContainer.ofLong(0L);
    private final ValueContainer<Long> regen = ValueContainer.ofLong(0L);
    private long qi;

    public ChunkQiHandler() {}

    private ChunkQiHandler(long qi) {
        this.qi = qi;
    }

    public void addCapacityFlatModifier(Modifier<Long> modifier) {
        capacity.addFlatModifier(modifier);
        // qi is cut to the capacity as it stands right after this modifier. For example, saved qi
        // 900 with a first modifier that brings capacity to 500 leaves 500, even if a later
        // modifier raises the capacity again.
        qi = Math.min(qi, getCapacity());
    }

    public void addRegenFlatModifier(Modifier<Long> modifier) {
        regen.addFlatModifier(modifier);
    }

    public long getRegen() {
        return Math.max(0L, regen.getValue());
    }

    /**
     * Adds one regeneration step, up to the capacity.
     */
    public void regenerate() {
        // getRegen is never negative and is capped at Integer.MAX_VALUE to fit insertQi's int
        // argument.
        insertQi((int) Math.min(Integer.MAX_VALUE, getRegen()));
    }

    @Override
    public boolean tryConsume(int qiRequired) {
        // A negative request is refused, so it can never add qi.
        if (qiRequired < 0 || getQi() < qiRequired) return false;
        qi -= qiRequired;
        return true;
    }

    @Override
    public int insertQi(int amount) {
        // Example: with capacity 100, qi 90 and insert 25, 10 is inserted; a negative amount
        // inserts 0, and the result never exceeds amount, so the int cast holds.
        long inserted = Math.max(0L, Math.min(amount, getCapacity() - getQi()));
        qi += inserted;
        return (int) inserted;
    }

    @Override
    public int extractQi(int amount) {
        long extracted = Math.max(0L, Math.min(amount, getQi()));
        qi -= extracted;
        return (int) extracted;
    }

    @Override
    public long getQi() {
        return Math.min(qi, getCapacity());
    }

    @Override
    public long getCapacity() {
        return Math.max(0L, capacity.getValue());
    }

    @Override
    public boolean isFull() {
        // A capacity of 0 counts as full.
        return getQi() >= getCapacity();
    }
}
