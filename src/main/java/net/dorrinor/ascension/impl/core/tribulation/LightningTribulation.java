/*
 * The plain lightning tribulation, with no data beyond the shared counters; fresh data starts at
 * zero strikes survived, zero ticks and a new random UUID.
 */
package net.dorrinor.ascension.impl.core.tribulation;

import java.util.UUID;

import net.dorrinor.ascension.impl.datapack.tribulation.AscensionTribulationTypes;
import net.dorrinor.ascension.impl.datapack.tribulation.LightningTribulationType;

public class LightningTribulation extends AbstractLightningTribulation<LightningTribulationData>{

    public LightningTribulation(int strikes, double damage, int tickDelay) {
        super(strikes, damage, tickDelay);
    }

    @Override
    public LightningTribulationType getType() {
        return (LightningTribulationType) AscensionTribulationTypes.LIGHTNING_TRIBULATION.get();
    }

    @Override
    public LightningTribulationData newData() {
        return new LightningTribulationData(0, 0, UUID.randomUUID());
    }
}
