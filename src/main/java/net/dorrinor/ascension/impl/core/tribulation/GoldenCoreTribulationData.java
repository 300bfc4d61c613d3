/*
 * Extends the lightning counters with an optional golden core grant: the golden core identifier, a
 * grant UUID, a path and an acquisition realm. Each of the four may be null when built from empty
 * Optionals, and hasGoldenCore is true only when all four are set. The tribulation uses these
 * fields to grant and later revoke the golden core on an origin source.
 */
package net.dorrinor.ascension.impl.core.tribulation;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;
import net.dorrinor.ascension.impl.datapack.tribulation.AscensionTribulationTypes;

import org.jspecify.annotations.Nullable;

public class GoldenCoreTribulationData extends LightningTribulationData {

    private @Nullable Identifier goldenCore;
    private @Nullable UUID goldenCoreId;
    private @Nullable Identifier path;
    private @Nullable Realm acquisitionRealm;

    /**
     * Each empty Optional becomes a null field rather than an error.
     */
    public GoldenCoreTribulationData(int survived, int ticks, UUID id, Optional<Identifier> goldenCore, Optional<UUID> goldenCoreId, Optional<Identifier> path, Optional<Realm> acquisitionRealm) {
        super(survived, ticks, id);

        this.goldenCore = goldenCore.orElse(null);
        this.goldenCoreId = goldenCoreId.orElse(null);
        this.path = path.orElse(null);
        this.acquisitionRealm = acquisitionRealm.orElse(null);
    }

    public static GoldenCoreTribulationData of(Identifier goldenCore, Identifier path, Realm acquisitionRealm) {
        // Two separate random UUIDs are drawn: one identifies the tribulation data and feeds
        // owner(), the other identifies the golden core grant.
        return new GoldenCoreTribulationData(0, 0, UUID.randomUUID(), Optional.of(goldenCore), Optional.of(UUID.randomUUID()), Optional.of(path), Optional.of(acquisitionRealm));
    }

    public void setGoldenCore(Identifier goldenCore, Identifier path, Realm acquisitionRealm) {
        this.goldenCore = goldenCore;
        this.path = path;
        this.acquisitionRealm = acquisitionRealm;
        // An existing grant id is kept, so repairing loaded data does not change the id used to
        // add or remove the golden core.
        if (this.goldenCoreId == null)
            this.goldenCoreId = UUID.randomUUID();
    }

    public boolean hasGoldenCore() {
        return goldenCore != null && goldenCoreId != null && path != null && acquisitionRealm != null;
    }

    public Identifier owner() {
        // Builds an identifier in the "ascension" namespace whose path is "tribulation/" followed
        // by the data UUID, so each tribulation instance has its own owner.
        return Identifier.fromNamespaceAndPath("ascension", "tribulation/" + getUUID());
    }

    public @Nullable Identifier getGoldenCore() {
        return goldenCore;
    }

    public @Nullable UUID getGoldenCoreId() {
        return goldenCoreId;
    }

    public @Nullable Identifier getPath() {
        return path;
    }

    public @Nullable Realm getAcquisitionRealm() {
        return acquisitionRealm;
    }

    @Override
    public TribulationType<?> getType() {
        return AscensionTribulationTypes.GOLDEN_CORE_TRIBULATION.get();
    }
}
