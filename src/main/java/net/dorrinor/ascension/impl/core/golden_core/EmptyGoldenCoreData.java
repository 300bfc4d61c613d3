package net.dorrinor.ascension.impl.core.golden_core;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCoreData;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

/**
 * Data type for golden cores with no per-instance state.
 */
public final class EmptyGoldenCoreData implements GoldenCoreData {

    /** There is no state to write; reads always return a new empty instance. */
    public static final SerializerHandler<EmptyGoldenCoreData> SERIALIZER_HANDLER =
            new SerializerHandler<>() {
                @Override
                public EmptyGoldenCoreData read(ValueInput input, RegistryAccess access) {
                    // Every read builds a fresh instance, since the type has no fields and the
                    // input holds nothing to restore.
                    return new EmptyGoldenCoreData();
                }

                // Writes nothing, so read must never depend on keys in the output.
                @Override
                public void write(EmptyGoldenCoreData writable, ValueOutput output, RegistryAccess access) {
                    // no-op: nothing to persist
                }
            };

    /** There is no state to sync; the unit sync handler is sufficient. */
    public static final SyncHandler<EmptyGoldenCoreData> SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();
}
