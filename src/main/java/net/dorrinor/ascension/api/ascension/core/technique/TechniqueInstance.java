/*
 * Binds a registered technique's id, the technique itself and its data, and forwards lifecycle and
 * display calls to the technique with itself as the argument. Instances come from create, from
 * read on saved values, or from decode on a network buffer. Each path looks the id up in the
 * technique registry and returns null if the id is unknown. Private typed helpers bind D so the
 * technique's own serializer or sync handler can produce or fill the data. Persistent form stores
 * "id" plus a "data" child. Network form writes the id, a length, and then the data bytes.
 */
package net.dorrinor.ascension.api.ascension.core.technique;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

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

public final class TechniqueInstance<D extends TechniqueData> {
    private final Identifier techniqueId;
    private final Technique<D> technique;
    private final D data;

    /**
     * Package-private, so outside code has to go through create, read or decode.
     */
    TechniqueInstance(final Identifier techniqueId, final Technique<D> technique, final D data) {
        this.techniqueId = techniqueId;
        this.technique = technique;
        this.data = data;
    }

    public static <D extends TechniqueData> TechniqueInstance<D> create(final Identifier techniqueId, final Technique<D> technique, final RegistryAccess registryAccess) {
        final var newData = technique.newData(registryAccess);
        return new TechniqueInstance<>(techniqueId, technique, newData);
    }

    /**
     * The id is looked up in the technique registry, and an id not found there gives null rather
     * than an exception.
     */
    public static @Nullable TechniqueInstance<?> create(final Identifier techniqueId, final RegistryAccess registryAccess) {
        final var technique = CoreRegistries.safeAccess(CoreRegistries.TECHNIQUE_REGISTRY, techniqueId, registryAccess);
        if (technique == null) {
            return null;
        }

        return create(techniqueId, technique, registryAccess);
    }

    public Identifier getTechniqueId() {
        return techniqueId;
    }

    public Technique<D> getTechnique() {
        return technique;
    }

    public D getData() {
        return data;
    }

    public Component getName() {
        return technique.getName(data);
    }

    public Component getDescription() {
        return technique.getDescription(data);
    }

    /**
     * The runtime check covers only the technique's class; E is never checked, so the cast trusts
     * that T's data type matches D.
     */
    @SuppressWarnings("unchecked")
    public <E extends TechniqueData, T extends Technique<E>> @Nullable TechniqueInstance<E> as(final Class<T> tClass) {
        if (tClass.isInstance(technique)) {
            return (TechniqueInstance<E>) this;
        } else {
            return null;
        }
    }

    public void onAdded(final OriginSource originSource) {
        technique.onAdded(originSource, this);
    }

    public void onRemoved(final OriginSource originSource) {
        technique.onRemoved(originSource, this);
    }

    public void applyToEntity(final LivingEntity user) {
        technique.applyToEntity(user, this);
    }

    public void removeFromEntity(final LivingEntity user) {
        technique.removeFromEntity(user, this);
    }

    /**
     * The id goes under "id" and the data under a "data" child, which is the layout read expects.
     */
    public void write(final ValueOutput output, final RegistryAccess registryAccess) {
        NbtHelpers.writeIdentifier(output, "id", techniqueId);

        technique.serializerHandler().write(data, output.child("data"), registryAccess);
    }

    /**
     * A missing id or one not in the registry gives null; anything else yields an instance.
     */
    public static @Nullable TechniqueInstance<?> read(final ValueInput input, final RegistryAccess registryAccess) {
        final var techniqueId = NbtHelpers.readIdentifier(input, "id");
        if (techniqueId == null) {
            return null;
        }

        final var technique = CoreRegistries.safeAccess(CoreRegistries.TECHNIQUE_REGISTRY, techniqueId, registryAccess);
        if (technique == null) {
            return null;
        }

        return readTyped(input, techniqueId, technique, registryAccess);
    }

    private static <D extends TechniqueData> TechniqueInstance<D> readTyped(final ValueInput input, final Identifier techniqueId, final Technique<D> technique, final RegistryAccess registryAccess) {
        @Nullable D data;
        // If the "data" child is absent or the serializer returns null, fresh data from newData is
        // used, so a saved instance with no data still loads.
        final var dataX = input.child("data")
                .map(childInput -> technique.serializerHandler().read(childInput, registryAccess))
                .orElse(null);

        if (dataX == null) {
            data = technique.newData(registryAccess);
        } else {
            data = dataX;
        }

        return new TechniqueInstance<>(techniqueId, technique, data);
    }

    /**
     * The data is encoded into its own buffer first so its byte count is known and can be written
     * ahead of it. For 12 data bytes the output is the id, then the int 12, then those 12 bytes.
     */
    public void encode(final ByteBuf buf, final RegistryAccess registryAccess) {
        ByteBufHelpers.encodeIdentifier(techniqueId, buf);
        final ByteBuf dataBuf = Unpooled.buffer();
        technique.syncHandler().encode(data, dataBuf, registryAccess);
        buf.writeInt(dataBuf.readableBytes());
        buf.writeBytes(dataBuf);
    }

    public static @Nullable TechniqueInstance<?> decode(final ByteBuf buf, final RegistryAccess registryAccess) {
        final var techniqueId = ByteBufHelpers.decodeIdentifier(buf);
        // The slice is taken before the registry lookup, so the read position moves past this
        // entry even when the technique is unknown and null is returned, leaving the buffer in
        // place for whatever follows.
        final var length = buf.readInt();
        final ByteBuf dataBuf = buf.readSlice(length);
        final var technique = CoreRegistries.safeAccess(CoreRegistries.TECHNIQUE_REGISTRY, techniqueId, registryAccess);
        if (technique == null) {
            return null;
        }
        return decodeTyped(dataBuf, techniqueId, technique, registryAccess);
    }

    private static <D extends TechniqueData> TechniqueInstance<D> decodeTyped(final ByteBuf buf, final Identifier techniqueId, final Technique<D> technique, final RegistryAccess registryAccess) {
        // The sync handler fills a fresh default data object in place rather than building one
        // from the bytes.
        final D data = technique.newData(registryAccess);
        technique.syncHandler().decode(data, buf, registryAccess);
        return new TechniqueInstance<>(techniqueId, technique, data);
    }
}
