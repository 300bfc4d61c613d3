/*
 * Connects a PhysiqueHolder to an OriginSource's data-source lifecycle. The holder is saved and
 * loaded through SERIALIZER_HANDLER and synced through SYNC_HANDLER. When the holder is added or
 * removed, the paths that the physique unlocks are added to or removed from the source. Entity
 * effects go straight through to the physique, and every hook does nothing when the holder has no
 * physique.
 */
package net.dorrinor.ascension.api.ascension.core.physique;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.LoadPriority;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

/**
 * Bridges a PhysiqueHolder into an OriginSource. The single physique is saved with
 * PhysiqueInstance.write/read and sent whole on every sync (there is no partial form).
 */
public class PhysiqueDataSource implements DataSource<PhysiqueHolder> {

    /**
     * Reading always builds a new holder and places in it whatever PhysiqueInstance.read returns.
     */
    public static final SerializerHandler<PhysiqueHolder> SERIALIZER_HANDLER = new SerializerHandler<>() {
        @Override
        public PhysiqueHolder read(ValueInput input, RegistryAccess access) {
            PhysiqueHolder holder = new PhysiqueHolder();
            holder.setPhysique(PhysiqueInstance.read(input, access));
            return holder;
        }

        @Override
        public void write(PhysiqueHolder holder, ValueOutput output, RegistryAccess access) {
            // A holder without a physique writes nothing, so the stored data is empty and is read
            // back through PhysiqueInstance.read.
            if (holder.getPhysique() != null) holder.getPhysique().write(output, access);
        }
    };

    /**
     * Decode fills the existing holder in place instead of replacing it, so anything that refers
     * to that holder sees the new data.
     */
    public static final SyncHandler<PhysiqueHolder> SYNC_HANDLER = new SyncHandler<>() {
        @Override
        public void decode(PhysiqueHolder existing, ByteBuf buf, RegistryAccess access) {
            existing.decode(buf, access);
        }

        @Override
        public void encode(PhysiqueHolder value, ByteBuf buf, RegistryAccess access) {
            value.encode(buf, access);
        }
    };

    @Override
    public LoadPriority loadPriority() {
        return LoadPriority.NORMAL;
    }

    @Override
    public void onAdded(OriginSource source, PhysiqueHolder newInstance) {
        // The path ids returned by physique.onAdded are recorded under the physique's id.
        // onRemoved passes the same id, so the paths it unlocked can be taken away again.
        PhysiqueInstance<?> physique = newInstance.getPhysique();
        if (physique != null)
            AscensionOriginSourceHelper.addUnlockedPaths(source, physique.onAdded(source), physique.getPhysiqueId());
    }

    @Override
    public void onRemoved(OriginSource source, PhysiqueHolder oldInstance) {
        PhysiqueInstance<?> physique = oldInstance.getPhysique();
        if (physique != null)
            AscensionOriginSourceHelper.removeUnlockedPaths(source, physique.onRemoved(source), physique.getPhysiqueId());
    }

    /**
     * Neither load hook does anything for this data source.
     */
    @Override
    public void preFinishedLoading(OriginSource source, PhysiqueHolder newInstance) {}

    @Override
    public void finishedLoading(OriginSource source, PhysiqueHolder newInstance) {}

    @Override
    public void applyToEntity(LivingEntity livingEntity, PhysiqueHolder instance) {
        if (instance.getPhysique() != null) instance.getPhysique().applyToEntity(livingEntity);
    }

    @Override
    public void removeFromEntity(LivingEntity livingEntity, PhysiqueHolder instance) {
        if (instance.getPhysique() != null) instance.getPhysique().removeFromEntity(livingEntity);
    }

    /**
     * A fresh holder has no physique until one is set or read.
     */
    @Override
    public PhysiqueHolder newInstance(RegistryAccess registryAccess) {
        return new PhysiqueHolder();
    }

    @Override
    public Class<PhysiqueHolder> getInstanceClass() {
        return PhysiqueHolder.class;
    }

    @Override
    public SerializerHandler<PhysiqueHolder> serializerHandler() {
        return SERIALIZER_HANDLER;
    }

    /**
     * fullPatch is ignored; full and partial syncs both send the whole holder.
     */
    @Override
    public SyncHandler<PhysiqueHolder> syncHandler(boolean fullPatch) {
        return SYNC_HANDLER;
    }
}
