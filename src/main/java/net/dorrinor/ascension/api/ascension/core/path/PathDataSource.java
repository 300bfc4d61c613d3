/*
 * Connects an entity's PathHolder to an origin source. Adding the holder replays every path's
 * realms through Path.simulateProgression, and removing it undoes them through removeFromSource. A
 * PathAddedEvent.Post or PathRemovedEvent.Post goes on the NeoForge bus after each path. Paths do
 * nothing directly on the entity. Saved form is a "paths" list where each entry carries the path's
 * own data and its owner ids; network sync goes through the holder's full or partial encoding.
 */
package net.dorrinor.ascension.api.ascension.core.path;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.event.path.PathAddedEvent;
import net.dorrinor.ascension.api.ascension.event.path.PathRemovedEvent;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.LoadPriority;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

/**
 * Bridges a PathHolder into an OriginSource. Paths load first: replaying their realms runs their
 * actions again and re-claims what their completed tribulations grant (golden cores).
 */
public class PathDataSource implements DataSource<PathHolder> {

    public static final SerializerHandler<PathHolder> SERIALIZER_HANDLER = new Serializer();
    /**
     * Sends or rebuilds the whole holder by delegating to its package-private full methods.
     */
    public static final SyncHandler<PathHolder> FULL_PATCH_SYNC_HANDLER = new SyncHandler<>() {
        @Override
        public void decode(PathHolder existing, ByteBuf buf, RegistryAccess access) {existing.decodeFull(buf, access);}

        @Override
        public void encode(PathHolder value, ByteBuf buf, RegistryAccess access) {value.encodeFull(buf, access);}
    };
    /**
     * Same shape as the full handler, but delegates to the holder's partial encode and decode.
     */
    public static final SyncHandler<PathHolder> PARTIAL_PATCH_SYNC_HANDLER = new SyncHandler<>() {
        @Override
        public void decode(PathHolder existing, ByteBuf buf, RegistryAccess access) {existing.decodePartial(buf, access);}

        @Override
        public void encode(PathHolder value, ByteBuf buf, RegistryAccess access) {value.encodePartial(buf, access);}
    };

    @Override
    public LoadPriority loadPriority() {
        // FIRST runs paths before the NORMAL-priority bloodline source.
        return LoadPriority.FIRST;
    }

    @Override
    public void onAdded(OriginSource source, PathHolder newInstance) {
        // Iterates a copy, so the holder can change during a replay without disturbing the loop.
        // The event for a path is posted only after that path's replay is done.
        for (PathInstance<?> instance : List.copyOf(newInstance.getPathInstances())) {
            added(source, instance);
            NeoForge.EVENT_BUS.post(new PathAddedEvent.Post(source, instance.getPathId(), instance));
        }
    }

    /**
     * The generic helper captures the wildcard, so the path and its instance share one data type D
     * in the call.
     */
    private static <D extends PathData> void added(OriginSource source, PathInstance<D> instance) {
        instance.getPath().simulateProgression(source, instance);
    }

    @Override
    public void onRemoved(OriginSource source, PathHolder oldInstance) {
        // Also iterates a copy; each path is undone before its removal event is posted.
        for (PathInstance<?> instance : List.copyOf(oldInstance.getPathInstances())) {
            removed(source, instance);
            NeoForge.EVENT_BUS.post(new PathRemovedEvent.Post(source, instance.getPathId(), instance));
        }
    }

    private static <D extends PathData> void removed(OriginSource source, PathInstance<D> instance) {
        instance.getPath().removeFromSource(source, instance);
    }

    @Override
    public void preFinishedLoading(OriginSource source, PathHolder newInstance) {}

    @Override
    public void finishedLoading(OriginSource source, PathHolder newInstance) {}

    @Override
    public void applyToEntity(LivingEntity livingEntity, PathHolder instance) {}

    @Override
    public void removeFromEntity(LivingEntity livingEntity, PathHolder instance) {}

    @Override
    public PathHolder newInstance(RegistryAccess registryAccess) {
        return new PathHolder();
    }

    @Override
    public Class<PathHolder> getInstanceClass() {
        return PathHolder.class;
    }

    @Override
    public SerializerHandler<PathHolder> serializerHandler() {
        return SERIALIZER_HANDLER;
    }

    @Override
    public SyncHandler<PathHolder> syncHandler(boolean fullPatch) {
        return fullPatch ? FULL_PATCH_SYNC_HANDLER : PARTIAL_PATCH_SYNC_HANDLER;
    }

    /**
     * A "paths" list of instances, each with an "owners" list of ids.
     */
    private static final class Serializer implements SerializerHandler<PathHolder> {
        @Override
        public PathHolder read(ValueInput input, RegistryAccess access) {
            // Builds the holder entry by entry. An unreadable path id gives null and is skipped.
            // The first owner with an id adds the path. Later owners find addPath returning false
            // and are added as owners instead. A path whose "owners" list is empty, or holds no
            // readable ids, is never added. An exception on one entry is logged at debug level and
            // loading goes on.
            PathHolder holder = new PathHolder();
            for (ValueInput pathInput : input.childrenListOrEmpty("paths")) {
                try {
                    PathInstance<?> instance = PathInstance.read(pathInput, access);
                    if (instance == null) continue;
                    for (ValueInput ownerInput : pathInput.childrenListOrEmpty("owners")) {
                        Identifier owner = ownerInput.read("id", Identifier.CODEC).orElse(null);
                        if (owner == null) continue;
                        if (!holder.addPath(instance, owner)) holder.addOwner(instance.getPathId(), owner);
                    }
                } catch (Exception e) {
                    AscensionCraft.LOGGER.debug("Error loading path", e);
                }
            }
            return holder;
        }

        @Override
        public void write(PathHolder holder, ValueOutput output, RegistryAccess access) {
            // Each path writes its own fields first, then an "owners" list of {"id": ...}
            // children, the shape read expects.
            ValueOutput.ValueOutputList list = output.childrenList("paths");
            for (PathInstance<?> instance : holder.getPathInstances()) {
                ValueOutput pathOutput = list.addChild();
                instance.write(pathOutput, access);
                ValueOutput.ValueOutputList owners = pathOutput.childrenList("owners");
                for (Identifier owner : holder.getOwners(instance.getPathId())) owners.addChild().store("id", Identifier.CODEC, owner);
            }
        }
    }
}
