package net.dorrinor.ascension.api.ascension.core.physique;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSourceInstance;

import org.jspecify.annotations.Nullable;

/**
 * Holds a single physique instance.
 */
public class PhysiqueHolder implements DataSourceInstance<PhysiqueDataSource> {

    /**
     * Null means no physique is assigned.
     */
    private @Nullable PhysiqueInstance<?> physique;

    /**
     * Returns the identifier of the held physique,
     * or {@code null} if no physique has been assigned.
     */
    public @Nullable Identifier getPhysiqueId() {
        return physique == null ? null : physique.getPhysiqueId();
    }

    /**
     * Returns the held physique instance,
     * or {@code null} if none has been assigned.
     */
    public @Nullable PhysiqueInstance<?> getPhysique() {
        return physique;
    }

    /**
     * Sets the physique for this holder.
     *
     * @param physique the physique instance to assign, or {@code null} to clear
     * @return {@code true} if the physique changed
     */
    public boolean setPhysique(@Nullable PhysiqueInstance<?> physique) {
        final Identifier newId = physique == null ? null : physique.getPhysiqueId();
        final Identifier oldId = getPhysiqueId();

        // Change is judged by identifier only. Setting a different instance with the same id
        // returns false and keeps the old instance and its data.
        if ((newId != null && newId.equals(oldId)) || (newId == null && oldId == null)) {
            return false;
        }

        this.physique = physique;
        return true;
    }

    /**
     * The layout must mirror decode: a boolean flag, then the instance only when the flag is true.
     */
    void encode(ByteBuf buf, RegistryAccess access) {
        // presence flag, followed by the physique if present
        buf.writeBoolean(physique != null);
        if (physique != null) {
            physique.encode(buf, access);
        }
    }

    /**
     * The result can still be null when the flag is true but the id no longer resolves. The length
     * prefix lets the instance bytes be skipped anyway.
     */
    void decode(ByteBuf buf, RegistryAccess access) {
        // presence flag, followed by the physique if present
        this.physique = buf.readBoolean()
            ? PhysiqueInstance.decode(buf, access)
            : null;
    }

    @Override
    public PhysiqueDataSource getDataSource() {
        // The cast assumes the registered data source is a PhysiqueDataSource.
        return (PhysiqueDataSource) CoreDataSources.PHYSIQUE_DATA_SOURCE.get();
    }
}
