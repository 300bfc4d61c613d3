/*
 * Tracks one golden core held by an origin source: its UUID, registry core, per-instance data,
 * linked path identifier and acquisition realm, plus mutable state recording which realm steps
 * have been applied. Instances come from create, read or decode, and the registry-resolving forms
 * return null when the core identifier is unknown. syncRealms compares the applied realm with a
 * target realm and reports each intermediate realm step to the core's onRealmChange, ascending for
 * UP and descending for DOWN. write/read use value storage and encode/decode use a byte buffer;
 * the applied state is neither stored nor sent, so it starts empty after loading.
 */
package net.dorrinor.ascension.api.ascension.core.golden_core;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.zenithlib.nbt.NbtHelpers;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

/**
 * Represents one specific golden core instance on an origin source.
 *
 * <p>Instances are identified by a {@link UUID}. Each retains the {@link Realm} at which it was acquired,
 * the identifier of the path it is linked to, and its own {@link GoldenCoreData}.</p>
 *
 * @see GoldenCoreData
 */
public final class GoldenCoreInstance<D extends GoldenCoreData> {
    private final UUID id;
    private final Identifier coreId;
    private final GoldenCore<D> core;
    private final D data;
    private final Identifier path;
    private final Realm acquisitionRealm;

    /**
     * Last realm step reported to the core through onRealmChange; null means no step above the
     * acquisition realm is applied, and syncRealms then treats the acquisition realm as current.
     */
    private @Nullable Realm appliedRealm;
    /**
     * Path instance used when steps were applied, kept as a fallback so they can still be undone
     * if the path lookup later fails; syncRealms clears it whenever appliedRealm returns to null.
     */
    private @Nullable PathInstance<?> appliedPath;

    GoldenCoreInstance(
            UUID id,
            Identifier coreId,
            GoldenCore<D> core,
            D data,
            Identifier path,
            Realm acquisitionRealm
    ) {
        this.id = id;
        this.coreId = coreId;
        this.core = core;
        this.data = data;
        this.path = path;
        this.acquisitionRealm = acquisitionRealm;
    }

    /**
     * Creates a new instance of {@link GoldenCoreInstance}.
     *
     * @param id {@link UUID} object to initialise with
     * @param coreId Registry identifier of the {@link GoldenCore}
     * @param core {@link GoldenCore} object itself
     * @param path {@link Identifier} of the path this golden core is added to
     * @param acquisitionRealm {@link Realm} object determining the realm this golden core was added to
     * @param access {@link RegistryAccess} for data creation
     */
    public static <D extends GoldenCoreData> GoldenCoreInstance<D> create(
            UUID id,
            Identifier coreId,
            GoldenCore<D> core,
            Identifier path,
            Realm acquisitionRealm,
            RegistryAccess access
    ) {
        // The data comes fresh from core.newData, so a created instance always starts with the
        // core's default per-instance data.
        return new GoldenCoreInstance<>(id, coreId, core, core.newData(access), path, acquisitionRealm);
    }

    public static @Nullable GoldenCoreInstance<?> create(
            UUID id,
            Identifier coreId,
            Identifier path,
            Realm acquisitionRealm,
            RegistryAccess access
    ) {
        // Returns null when the identifier is not in the golden core registry of the given access,
        // otherwise delegates to the typed create.
        var core = CoreRegistries.safeAccess(CoreRegistries.GOLDEN_CORE_REGISTRY, coreId, access);
        if (core == null) return null;
        return create(id, coreId, core, path, acquisitionRealm, access);
    }

    /**
     * The copy shares this instance's id, core and data object but not the applied realm or path,
     * so it starts with nothing applied.
     */
    public GoldenCoreInstance<D> withDetails(
            Identifier path,
            Realm acquisitionRealm
    ) { return new GoldenCoreInstance<>(id, coreId, core, data, path, acquisitionRealm); }

    /**
     * Only path and acquisition realm are compared; id, core and data are ignored.
     */
    public boolean hasSameDetails(GoldenCoreInstance<?> other) {
        return this.path.equals(other.path)
                && this.acquisitionRealm.equals(other.acquisitionRealm);
    }

    public UUID getId() { return id; }
    public Identifier getCoreId() { return coreId; }
    public GoldenCore<D> getCore() { return core; }
    public D getData() { return data; }
    public Identifier getPath() { return path; }
    public Realm getAcquisitionRealm() { return acquisitionRealm; }
    public @Nullable Realm getAppliedRealm() { return this.appliedRealm; }

    public Component getName() { return core.getName(data); }
    public Component getDescription() { return core.getDescription(data); }

    /**
     * Builds an identifier in the ascension namespace from the UUID, e.g. ascension:golden_core/
     * followed by the UUID's string form.
     */
    public Identifier contextId() {
        return Identifier.fromNamespaceAndPath("ascension",
                "golden_core/" + id);
    }

    /**
     * Casts this instance to one whose {@link #getCore()} is of type {@code T}.
     *
     * @param coreClass {@link Class} object to match by
     * @return A cast directly matching the class object's {@code T},
     * or {@code null} if {@link #getCore()} is not an instance of {@code coreClass}.
     */
    public <E extends GoldenCoreData, T extends GoldenCore<E>> @Nullable GoldenCoreInstance<E> as(
            Class<T> coreClass
    ) {
        // Only the core's runtime class is checked; the data type E is not verified, so the cast
        // is unchecked.
        if (coreClass.isInstance(core)) //noinspection unchecked
            return (GoldenCoreInstance<E>) this;
        return null;
    }

    public void onAdded(OriginSource source) { core.onAdded(source, this); }
    public void onRemoved(OriginSource source) { core.onRemoved(source, this); }

    public void applyToEntity(LivingEntity target) { core.applyToEntity(target, this); }
    public void removeFromEntity(LivingEntity target) { core.removeFromEntity(target, this); }

    /**
     * Returns null when the path is not on the source or its current major realm is negative;
     * syncRealms then falls back to the acquisition realm.
     */
    public @Nullable Realm targetRealm(OriginSource source) {
        var pathInstance = AscensionOriginSourceHelper.getPathInstance(source, path);
        if (pathInstance == null || pathInstance.getCurrentMajorRealm() < 0)
            return null;
        return pathInstance.getCurrentRealm();
    }

    /**
     * Looks up the path itself and targets that path's current realm.
     */
    public void syncRealms(OriginSource source) {
        syncRealms(source, null, targetRealm(source));
    }

    public void syncRealms(
            OriginSource source,
            @Nullable PathInstance<?> pathInstance,
            @Nullable Realm targetRealm
    ) {
        // Resolve target path
        if (pathInstance == null)
            pathInstance = AscensionOriginSourceHelper.getPathInstance(source, path);
        // Falls back to the last applied path so previously applied steps can still be walked back
        // after the path lookup fails.
        if (pathInstance == null) pathInstance = this.appliedPath;

        // Deny target realm if not above golden core acquisition realm
        if (targetRealm != null && targetRealm.compareTo(acquisitionRealm) <= 0)
            targetRealm = null;

        // If realms are matching, nothing changed and no sync is required
        var currentRealm = this.appliedRealm == null
                ? this.acquisitionRealm : this.appliedRealm;
        // A null target and a target at or below acquisition both resolve to the acquisition
        // realm, meaning everything applied should be undone.
        var resolvedTargetRealm = targetRealm == null
                ? this.acquisitionRealm : targetRealm;
        if (currentRealm.equals(resolvedTargetRealm))
            return;

        // Handle a null path
        if (pathInstance == null) {
            // Without a path the steps cannot be enumerated, so the applied state is dropped
            // without calling onRealmChange.
            this.appliedRealm = null;
            return;
        }

        var path = pathInstance;

        // Handle the realm change itself
        if (resolvedTargetRealm.compareTo(currentRealm) > 0) {
            // Each step is reported first and recorded afterwards, so if onRealmChange throws,
            // appliedRealm holds the last completed step.
            this.appliedPath = path;
            for (var realm : realmsBetween(currentRealm, resolvedTargetRealm, path)) {
                core.onRealmChange(source, this, path, realm, ProgressDirection.UP);
                this.appliedRealm = realm;
            }
        } else {
            // The list runs from just above the target up to and including the current realm;
            // walking it in reverse leaves the highest step first. Example with max minor 5:
            // current (1,3), target (1,1) gives [(1,2),(1,3)], reporting (1,3) then (1,2) as DOWN.
            var backwardsRealms = realmsBetween(resolvedTargetRealm, currentRealm, path);
            for (var i = backwardsRealms.size() - 1; i >= 0; i--) {
                core.onRealmChange(source, this, path, backwardsRealms.get(i), ProgressDirection.DOWN);
                // After leaving step i the applied realm becomes the step below it, or null once
                // the lowest listed step is left.
                this.appliedRealm = i == 0 ? null : backwardsRealms.get(i - 1);
            }

            // The list excludes the target itself, so it is restored as applied here; when the
            // target is the acquisition realm, appliedRealm stays null.
            if (resolvedTargetRealm.compareTo(this.acquisitionRealm) > 0)
                this.appliedRealm = resolvedTargetRealm;
        }

        // Keeps appliedPath set only while some step is applied.
        if (this.appliedRealm == null)
            this.appliedPath = null;
    }

    /**
     * Lists realms strictly after start up to and including end, stepping the minor realm and
     * rolling over to minor 0 of the next major once the path's max minor is reached; empty when
     * start is not below end. Example with max minor 2 for major 1: start (1,1), end (2,1) gives
     * (1,2), (2,0), (2,1).
     */
    private static List<Realm> realmsBetween(Realm start, Realm end, PathInstance<?> pathInstance) {
        var list = new ArrayList<Realm>();
        var current = start;
        while (current.compareTo(end) < 0) {
            var reachedMajor =
                    current.majorRealm() != end.majorRealm()
                            && current.minorRealm() >= pathInstance.getPath().getMaxMinorRealm(current.majorRealm());
            current = reachedMajor
                    ? Realm.of(current.majorRealm() + 1, 0)
                    : Realm.of(current.majorRealm(), current.minorRealm() + 1);
            list.add(current);
        }
        return list;
    }

    /**
     * The acquisition realm is stored as two ints and the core's data under the child "data"; the
     * applied realm and path are not written.
     */
    public void write(ValueOutput output, RegistryAccess access) {
        output.store("id", UUIDUtil.CODEC, id);
        NbtHelpers.writeIdentifier(output, "golden_core", coreId);
        NbtHelpers.writeIdentifier(output, "path", path);
        output.putInt("acquisition_major", acquisitionRealm.majorRealm());
        output.putInt("acquisition_minor", acquisitionRealm.minorRealm());
        core.serializerHandler().write(data, output.child("data"), access);
    }

    public static @Nullable GoldenCoreInstance<?> read(ValueInput input, RegistryAccess access) {
        var id = input.read("id", UUIDUtil.CODEC);
        var coreId =
                NbtHelpers.readIdentifier(input, "golden_core");
        var path =
                NbtHelpers.readIdentifier(input, "path");

        // A missing id, core or path makes the whole entry unreadable and returns null.
        if (id.isEmpty() || coreId == null || path == null) return null;

        var core = CoreRegistries
                .safeAccess(CoreRegistries.GOLDEN_CORE_REGISTRY, coreId, access);
        if (core == null) return null;

        // Absent realm fields default to major 0, minor 0.
        var acquisitionRealm = Realm.of(
                input.getIntOr("acquisition_major", 0),
                input.getIntOr("acquisition_minor", 0));
        return readTyped(
                input, id.get(), coreId, core,
                path, acquisitionRealm, access);
    }

    /**
     * Generic helper so the core's serializer and the new instance share the same data type D.
     */
    private static <D extends GoldenCoreData> GoldenCoreInstance<D> readTyped(
            ValueInput input,
            UUID id,
            Identifier coreId,
            GoldenCore<D> core,
            Identifier path,
            Realm acquisitionRealm,
            RegistryAccess access
    ) {
        var dataInput = input.child("data");
        var data = dataInput
                .map(dataParsed -> core.serializerHandler().read(dataParsed, access))
                .orElse(null);
        // Covers both a missing "data" child and a serializer returning null, falling back to
        // fresh default data.
        if (data == null) data = core.newData(access);
        return new GoldenCoreInstance<>(id, coreId, core, data, path, acquisitionRealm);
    }

    /**
     * Writes 16 bytes, most significant half first; decodeId reads them back in the same order.
     */
    public static void encodeId(UUID id, ByteBuf buf) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }

    public static UUID decodeId(ByteBuf buf) {
        return new UUID(buf.readLong(), buf.readLong());
    }

    public void encode(ByteBuf buf, RegistryAccess access) {
        encodeId(id, buf);
        ByteBufHelpers.encodeIdentifier(coreId, buf);
        ByteBufHelpers.encodeIdentifier(path, buf);
        buf.writeInt(acquisitionRealm.majorRealm());
        buf.writeInt(acquisitionRealm.minorRealm());
        // Data is encoded into a separate buffer first so its byte length can be written ahead of
        // it.
        var datBuf = Unpooled.buffer();
        core.syncHandler().encode(data, datBuf, access);
        buf.writeInt(datBuf.readableBytes());
        buf.writeBytes(datBuf);
    }

    public static @Nullable GoldenCoreInstance<?> decode(ByteBuf buf, RegistryAccess access) {
        var id = decodeId(buf);
        var coreId = ByteBufHelpers.decodeIdentifier(buf);
        var path = ByteBufHelpers.decodeIdentifier(buf);
        var major = buf.readInt();
        var minor = buf.readInt();
        var acquisitionRealm = Realm.of(major, minor);

        // The data slice is consumed before the registry lookup, so the buffer is positioned past
        // this entry even when the core is unknown and null is returned.
        var length = buf.readInt();
        var dataBuf = buf.readSlice(length);

        var core = CoreRegistries.safeAccess(CoreRegistries.GOLDEN_CORE_REGISTRY, coreId, access);
        if (core == null) return null;
        return decodeTyped(dataBuf, id, coreId, core, path, acquisitionRealm, access);
    }

    private static <D extends GoldenCoreData> GoldenCoreInstance<D> decodeTyped(
            ByteBuf buf,
            UUID id,
            Identifier coreId,
            GoldenCore<D> core,
            Identifier path,
            Realm acquisitionRealm,
            RegistryAccess access
    ) {
        // The sync handler fills a freshly created data object instead of returning one.
        var data = core.newData(access);
        core.syncHandler().decode(data, buf, access);
        return new GoldenCoreInstance<>(id, coreId, core, data, path, acquisitionRealm);
    }
}
