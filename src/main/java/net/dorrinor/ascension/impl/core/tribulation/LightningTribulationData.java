/*
 * Holds the mutable progress of one lightning tribulation: strikes survived, ticks since the last
 * strike and a fixed UUID that stays the same for the life of the data.
 */
package net.dorrinor.ascension.impl.core.tribulation;

import java.util.UUID;

import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationData;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;
import net.dorrinor.ascension.impl.datapack.tribulation.AscensionTribulationTypes;

public class LightningTribulationData implements TribulationData {

    private final UUID id;
    private int survived;
    private int ticks;

    public LightningTribulationData(int survived, int ticks, UUID id) {
        this.survived = survived;
        this.ticks = ticks;
        this.id = id;
    }

    /**
     * Counts one tick and returns true once every maxTicks calls, resetting the counter; with
     * maxTicks 20 the 20th call returns true and the counter goes back to 0. A maxTicks of 1 or
     * less returns true on every call.
     */
    public boolean tick(int maxTicks) {
        ticks++;
        if (ticks < maxTicks) return false;
        ticks = 0;
        return true;
    }

    public void setLightningSurvived(int number) {
        this.survived = number;
    }

    public int getLightningSurvived() {
        return survived;
    }

    public int getTicks() {
        return ticks;
    }

    @Override
    public UUID getUUID() {
        return id;
    }

    @Override
    public TribulationType<?> getType() {
        return AscensionTribulationTypes.LIGHTNING_TRIBULATION.get();
    }
}
