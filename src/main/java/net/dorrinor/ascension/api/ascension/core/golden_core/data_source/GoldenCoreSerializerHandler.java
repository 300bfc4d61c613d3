/*
 * Saves and loads a holder's cores as a child list named "golden_cores". read places every decoded
 * core in a new holder's cache rather than its live map, so a core only becomes active when
 * addGoldenCore claims its id. write saves only the live cores and then empties the cache. A core
 * that fails to read or write is logged at debug level and skipped, so the other entries still go
 * through.
 */
package net.dorrinor.ascension.api.ascension.core.golden_core.data_source;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCoreInstance;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;

public class GoldenCoreSerializerHandler implements SerializerHandler<GoldenCoreHolder> {

    @Override
    public GoldenCoreHolder read(ValueInput valueInput, RegistryAccess registryAccess) {
        GoldenCoreHolder goldenCoreHolder = new GoldenCoreHolder();

        // A missing list reads as empty, which yields an empty holder.
        ValueInput.ValueInputList coresInput =  valueInput.childrenListOrEmpty("golden_cores");
        for (ValueInput coreInput : coresInput) {
            try {
                GoldenCoreInstance<?> goldenCoreInstance = GoldenCoreInstance.read(coreInput, registryAccess);
                // A null result is skipped without logging.
                if (goldenCoreInstance == null) continue;
                AscensionCraft.LOGGER.debug("Reading Golden Core {} ({})", goldenCoreInstance.getCoreId(), goldenCoreInstance.getId());
                goldenCoreHolder.addCachedGoldenCore(goldenCoreInstance);
            } catch (Exception e) {
                AscensionCraft.LOGGER.debug("Error loading golden core");
                AscensionCraft.LOGGER.debug("stacktrace: ", e);
            }
        }

        return goldenCoreHolder;
    }

    @Override
    public void write(GoldenCoreHolder writable, ValueOutput valueOutput, RegistryAccess registryAccess) {
        ValueOutput.ValueOutputList coreOutputList = valueOutput.childrenList("golden_cores");

        for (GoldenCoreInstance<?> goldenCoreInstance : writable.getGoldenCoreInstances()) {
            try {
                goldenCoreInstance.write(coreOutputList.addChild(), registryAccess);
            } catch (Exception e) {
                AscensionCraft.LOGGER.debug("Error writing Golden Core {} ({})", goldenCoreInstance.getCoreId(), goldenCoreInstance.getId());
                AscensionCraft.LOGGER.debug("stacktrace", e);
            }
        }

        // Cached cores that were never claimed are not written above, and clearing here drops them
        // from memory as well.
        writable.clearCache();
    }

}
