/*
 * Describes the golden core tribulation to the datapack system through two codecs. CODEC reads a
 * GoldenCoreTribulation definition from datapack data: strike count, damage, tick delay and a
 * default core, path and realm. DATA_CODEC saves and restores the per-run
 * GoldenCoreTribulationData. codec() and dataCodec() hand these fixed instances to callers.
 */
package net.dorrinor.ascension.impl.datapack.tribulation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;
import net.dorrinor.ascension.impl.core.tribulation.AbstractLightningTribulation;
import net.dorrinor.ascension.impl.core.tribulation.GoldenCoreTribulation;
import net.dorrinor.ascension.impl.core.tribulation.GoldenCoreTribulationData;
import net.dorrinor.ascension.impl.core.tribulation.LightningTribulationData;

public class GoldenCoreTribulationType extends TribulationType<GoldenCoreTribulationData> {
    /**
     * All six fields are required, so a definition missing any of them fails to decode. The
     * group's order must match the parameter order of the GoldenCoreTribulation constructor passed
     * to apply.
     */
    private static final MapCodec<GoldenCoreTribulation> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.INT.fieldOf("strikes").forGetter(AbstractLightningTribulation::strikes),
                    Codec.DOUBLE.fieldOf("damage").forGetter(AbstractLightningTribulation::damage),
                    Codec.INT.fieldOf("tick_delay").forGetter(AbstractLightningTribulation::tickDelay),
                    Identifier.CODEC.fieldOf("default_golden_core").forGetter(GoldenCoreTribulation::defaultGoldenCore),
                    Identifier.CODEC.fieldOf("default_path").forGetter(GoldenCoreTribulation::defaultPath),
                    Realm.CODEC.fieldOf("default_realm").forGetter(GoldenCoreTribulation::defaultRealm)
            ).apply(instance, GoldenCoreTribulation::new)
    );
    /**
     * Here "strikes" holds the lightning strikes survived so far, not the configured total. A
     * missing "ticks" decodes as 0, while "id" must be present. Each of the last four getters is
     * wrapped in Optional.ofNullable, so a null value is left out when encoding and comes back as
     * an empty Optional in the GoldenCoreTribulationData constructor.
     */
    private static final Codec<GoldenCoreTribulationData> DATA_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("strikes").forGetter(LightningTribulationData::getLightningSurvived),
                    Codec.INT.optionalFieldOf("ticks", 0).forGetter(LightningTribulationData::getTicks),
                    UUIDUtil.CODEC.fieldOf("id").forGetter(LightningTribulationData::getUUID),
                    Identifier.CODEC.optionalFieldOf("golden_core")
                            .forGetter(data -> Optional.ofNullable(data.getGoldenCore())),
                    UUIDUtil.CODEC.optionalFieldOf("golden_core_id")
                            .forGetter(data -> Optional.ofNullable(data.getGoldenCoreId())),
                    Identifier.CODEC.optionalFieldOf("path")
                            .forGetter(data -> Optional.ofNullable(data.getPath())),
                    Realm.CODEC.optionalFieldOf("acquisition_realm")
                            .forGetter(data -> Optional.ofNullable(data.getAcquisitionRealm()))
            ).apply(instance, GoldenCoreTribulationData::new)
    );

    @Override
    public MapCodec<GoldenCoreTribulation> codec() {
        return CODEC;
    }

    @Override
    public Codec<GoldenCoreTribulationData> dataCodec() {
        return DATA_CODEC;
    }
}
