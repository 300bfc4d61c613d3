/*
 * Adds a golden core grant to the lightning tribulation, built from a configured golden core, path
 * and realm. New data starts from these defaults. Loaded data has each missing field filled from
 * its default, and a golden core that the registry cannot find is also reset to the default. When
 * the tribulation is added to or removed from an origin source, the golden core is granted or
 * revoked under an owner identifier taken from the data's UUID.
 */
package net.dorrinor.ascension.impl.core.tribulation;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.datapack.tribulation.AscensionTribulationTypes;
import net.dorrinor.ascension.impl.datapack.tribulation.GoldenCoreTribulationType;

public class GoldenCoreTribulation extends AbstractLightningTribulation<GoldenCoreTribulationData> {

    private final Identifier defaultGoldenCore;
    private final Identifier defaultPath;
    private final Realm defaultRealm;

    public GoldenCoreTribulation(int strikes, double damage, int tickDelay, Identifier defaultGoldenCore, Identifier defaultPath, Realm defaultRealm) {
        super(strikes, damage, tickDelay);
        this.defaultGoldenCore = defaultGoldenCore;
        this.defaultPath = defaultPath;
        this.defaultRealm = defaultRealm;
    }

    public Identifier defaultGoldenCore() {
        return defaultGoldenCore;
    }

    public Identifier defaultPath() {
        return defaultPath;
    }

    public Realm defaultRealm() {
        return defaultRealm;
    }

    @Override
    public GoldenCoreTribulationType getType() {
        return (GoldenCoreTribulationType) AscensionTribulationTypes.GOLDEN_CORE_TRIBULATION.get();
    }

    @Override
    public GoldenCoreTribulationData newData() {
        return GoldenCoreTribulationData.of(this.defaultGoldenCore, this.defaultPath, this.defaultRealm);
    }

    @Override
    public GoldenCoreTribulationData validateLoadedData(GoldenCoreTribulationData data, RegistryAccess access) {
        // The base class clamps the survived strike count first; the same data object is then
        // changed in place and returned.
        super.validateLoadedData(data, access);

        // Path and realm fall back one by one, so a saved path is kept even when the saved realm
        // is missing.
        Identifier path = data.getPath() == null ? this.defaultPath : data.getPath();
        Realm realm = data.getAcquisitionRealm() == null ? this.defaultRealm : data.getAcquisitionRealm();

        Identifier goldenCore = data.getGoldenCore();
        // The lookup goes through the given registry access, so a golden core whose registry entry
        // no longer exists is replaced, as is a null one.
        if (goldenCore == null || CoreRegistries.safeAccess(CoreRegistries.GOLDEN_CORE_REGISTRY, goldenCore, access) == null) {
            goldenCore = this.defaultGoldenCore;
        }

        // This method "repairs" the data automatically
        data.setGoldenCore(goldenCore, path, realm);

        return data;
    }

    @Override
    public void onAdded(OriginSource source, GoldenCoreTribulationData data) {
        // Nothing is granted unless all four golden core fields are present; validateLoadedData
        // sets three of them and ensures a grant id exists, which fills all four.
        if (!data.hasGoldenCore()) return;
        AscensionOriginSourceHelper.addGoldenCore(source, data.getGoldenCoreId(), data.getGoldenCore(), data.getPath(), data.getAcquisitionRealm(), data.owner());
    }

    @Override
    public void onRemoved(OriginSource source, GoldenCoreTribulationData data) {
        if (!data.hasGoldenCore()) return;
        // Removal uses the same grant id and owner that onAdded passed, so it reverses that grant;
        // data without a complete golden core removes nothing.
        AscensionOriginSourceHelper.removeGoldenCore(source, data.getGoldenCoreId(), data.owner());
    }
}
