/*
 * Pairs two codecs for lightning tribulations. One reads the fixed definition from datapack JSON
 * into a LightningTribulation. The other saves and restores the state of each running instance as
 * LightningTribulationData. Both are built once and returned by codec() and dataCodec().
 */
package net.dorrinor.ascension.impl.datapack.tribulation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.UUIDUtil;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;
import net.dorrinor.ascension.impl.core.tribulation.AbstractLightningTribulation;
import net.dorrinor.ascension.impl.core.tribulation.LightningTribulation;
import net.dorrinor.ascension.impl.core.tribulation.LightningTribulationData;

/**
 * The type parameter ties this type to LightningTribulationData, so dataCodec() must return a
 * codec for exactly that class.
 */
public class LightningTribulationType extends TribulationType<LightningTribulationData> {
    /**
     * {"strikes": count, "damage": per bolt, "tick_delay": ticks between bolts}, all required.
     */
    private static final MapCodec<LightningTribulation> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.INT.fieldOf("strikes").forGetter(AbstractLightningTribulation::strikes),
                    Codec.DOUBLE.fieldOf("damage").forGetter(AbstractLightningTribulation::damage),
                    Codec.INT.fieldOf("tick_delay").forGetter(AbstractLightningTribulation::tickDelay)
            ).apply(instance, LightningTribulation::new)
    );

    /**
     * Per-instance state; "strikes" is the number survived here.
     */
    private static final Codec<LightningTribulationData> DATA_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("strikes").forGetter(LightningTribulationData::getLightningSurvived),
                    Codec.INT.optionalFieldOf("ticks", 0).forGetter(LightningTribulationData::getTicks),
                    UUIDUtil.CODEC.fieldOf("id").forGetter(LightningTribulationData::getUUID)
            ).apply(instance, LightningTribulationData::new)
    );

    /**
     * Encoding uses AbstractLightningTribulation's strikes, damage and tickDelay accessors, so any
     * subclass encodes through the same three fields.
     */
    @Override
    public MapCodec<LightningTribulation> codec() {
        return CODEC;
    }

    /**
     * Saved state that lacks "ticks" reloads with ticks at 0. "strikes" and "id" must be present
     * or decoding fails.
     */
    @Override
    public Codec<LightningTribulationData> dataCodec() {
        return DATA_CODEC;
    }
}
