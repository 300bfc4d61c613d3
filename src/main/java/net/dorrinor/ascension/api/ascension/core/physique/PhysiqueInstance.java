package net.dorrinor.ascension.api.ascension.core.physique;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Collection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.zenithlib.nbt.NbtHelpers;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

/**
 * An instance of a physique.
 * <p>
 * An instance carries the physique identifier, the physique implementation
 * itself, and its {@link PhysiqueData}.
 */
public final class PhysiqueInstance<D extends PhysiqueData> {

    private final Identifier physiqueId;
    private final Physique<D> physique;
    private final D data;

    /**
     * Package-private, so outside callers go through create, read or decode.
     */
    PhysiqueInstance(Identifier physiqueId, Physique<D> physique, D data) {
        this.physiqueId = physiqueId;
        this.physique = physique;
        this.data = data;
    }

    /**
     * Creates a new {@code PhysiqueInstance} from the given identifier and physique.
     *
     * @param physiqueId the physique identifier
     * @param physique   the physique implementation
     * @param access     the registry access for data initialization
     * @param <D>        the data type
     * @return a new physique instance
     */
    public static <D extends PhysiqueData> PhysiqueInstance<D> create(
        Identifier physiqueId, Physique<D> physique, RegistryAccess access) {
        // Data always starts fresh from the physique's newData.
        return new PhysiqueInstance<>(physiqueId, physique, physique.newData(access));
    }

    /**
     * Creates a new {@code PhysiqueInstance} by resolving the physique
     * from the physique registry using the given identifier.
     *
     * @param physiqueId the physique identifier
     * @param access     the registry access for resolution and data initialization
     * @return a new physique instance, or {@code null} if the identifier cannot be resolved
     */
    public static @Nullable PhysiqueInstance<?> create(Identifier physiqueId, RegistryAccess access) {
        // Returns null when the id is not in the physique registry, instead of throwing.
        final var physique = CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, physiqueId, access);
        return physique == null ? null : create(physiqueId, physique, access);
    }

    public Identifier getPhysiqueId() {return physiqueId;}
    public Physique<D> getPhysique() {return physique;}
    public D getData() {return data;}

    public Component getName() {return physique.getName(data);}
    public Component getDescription() {return physique.getDescription(data);}

    /**
     * Returns this instance if its physique is of the given type, or {@code null} otherwise.
     */
    public <E extends PhysiqueData, T extends Physique<E>>
    @Nullable PhysiqueInstance<E> as(Class<T> physiqueClass) {
        // Only the physique's class is checked. The cast assumes T's data type matches E.
        return physiqueClass.isInstance(physique) ? (PhysiqueInstance<E>)this : null;
    }

    /**
     * These calls pass this instance, so the physique works on its own data.
     */
    public Collection<Identifier> onAdded(OriginSource source) {return physique.onAdded(source, this);}
    public Collection<Identifier> onRemoved(OriginSource source) {return physique.onRemoved(source, this);}
    public void applyToEntity(LivingEntity entity) {physique.applyToEntity(entity, this);}
    public void removeFromEntity(LivingEntity entity) {physique.removeFromEntity(entity, this);}

    // -----------------------------------
    // NBT
    // -----------------------------------

    /**
     * Serialises this instance's physique identifier and data to NBT.
     *
     * @param output the NBT value output to write into
     * @param access the registry access for data serialisation
     */
    public void write(ValueOutput output, RegistryAccess access) {
        // The keys "physique" and "data" must match the ones read back in read and readTyped.
        NbtHelpers.writeIdentifier(output, "physique", physiqueId);
        physique.serializerHandler().write(data, output.child("data"), access);
    }

    /**
     * Reads a {@code PhysiqueInstance} from the given NBT value input.
     *
     * @param input  the NBT value input to read from
     * @param access the registry access for physique resolution and data deserialisation
     * @return the deserialised physique instance, or {@code null} if the identifier is absent or unresolvable
     */
    public static @Nullable PhysiqueInstance<?> read(ValueInput input, RegistryAccess access) {
        final var physiqueId = NbtHelpers.readIdentifier(input, "physique");

        // A missing id yields null, not an exception.
        if (physiqueId == null) {return null;}

        final var physique = CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, physiqueId, access);

        // When the id is unknown, the stored data is dropped along with it.
        return physique == null ? null : readTyped(input, physiqueId, physique, access);
    }

    private static <D extends PhysiqueData>
    PhysiqueInstance<D> readTyped(
        ValueInput input, Identifier physiqueId, Physique<D> physique, RegistryAccess access) {

        // A missing "data" child, or a handler that returns null, falls back to newData. The
        // instance therefore never carries null data.
        final var data = input.child("data")
            .map(d -> physique.serializerHandler().read(d, access))
            .orElse(null);

        return new PhysiqueInstance<>(physiqueId, physique, data != null ? data : physique.newData(access));
    }

    // -----------------------------------
    // Network
    // -----------------------------------

    /**
     * Encodes this physique instance into the given {@link ByteBuf}.
     *
     * @param buf    the buffer to encode into
     * @param access the registry access for data encoding
     */
    public void encode(ByteBuf buf, RegistryAccess access) {
        ByteBufHelpers.encodeIdentifier(physiqueId, buf);

        // Data is encoded into its own buffer first so that its length is known before it is
        // written.
        final var dataBuf = Unpooled.buffer();
        physique.syncHandler().encode(data, dataBuf, access);

        // write a length-prefixed segment so variable-length data is properly read on the other end
        buf.writeInt(dataBuf.readableBytes());
        // For example, 12 bytes of data are written as the int 12 followed by those 12 bytes.
        buf.writeBytes(dataBuf);
    }

    /**
     * Decodes a physique instance from the given {@link ByteBuf}.
     *
     * @param buf    the buffer to decode from
     * @param access the registry access for physique resolution and data decoding
     * @return the decoded physique instance, or {@code null} if the identifier is unresolvable
     */
    public static @Nullable PhysiqueInstance<?> decode(ByteBuf buf, RegistryAccess access) {
        final var physiqueId = ByteBufHelpers.decodeIdentifier(buf);

        // instance was written as a length-prefixed segment
        final var length = buf.readInt();
        // readSlice moves past exactly `length` bytes even when the physique is unknown, so the
        // fields after it in buf still line up.
        final var dataBuf = buf.readSlice(length);

        final var physique = CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, physiqueId, access);

        // When the id is unknown, its data bytes have already been skipped and null is returned.
        return physique == null ? null : decodeTyped(dataBuf, physiqueId, physique, access);
    }

    private static <D extends PhysiqueData>
    PhysiqueInstance<D> decodeTyped(
        ByteBuf buf, Identifier physiqueId, Physique<D> physique, RegistryAccess access) {

        // The sync handler fills a fresh newData object in place. Any field it does not write
        // keeps its default.
        final var data = physique.newData(access);
        physique.syncHandler().decode(data, buf, access);

        return new PhysiqueInstance<>(physiqueId, physique, data);
    }
}
