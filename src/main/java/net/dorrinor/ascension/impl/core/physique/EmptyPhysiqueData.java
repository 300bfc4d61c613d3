/*
 * A physique data type with no state. Its serializer writes nothing and builds a new instance on
 * read, so saving and loading always yields an empty value. Syncing is delegated to
 * SyncHandler.UnitSyncHandler.
 */
package net.dorrinor.ascension.impl.core.physique;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.physique.PhysiqueData;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

// ---------------------------- PhysiqueData ----------------------------
public final class EmptyPhysiqueData implements PhysiqueData{

    /**
     * Read ignores its input and write is a no-op, since there are no fields to store.
     */
    public static final SerializerHandler<EmptyPhysiqueData> SERIALIZER_HANDLER = new SerializerHandler<>() {
        @Override
        public EmptyPhysiqueData read (ValueInput valueInput, RegistryAccess registryAccess) {
            return new EmptyPhysiqueData();
        }
        @Override
        public void write (EmptyPhysiqueData data, ValueOutput valueOutput, RegistryAccess registryAccess) {}
    };
    public static final SyncHandler<EmptyPhysiqueData> SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();
}
