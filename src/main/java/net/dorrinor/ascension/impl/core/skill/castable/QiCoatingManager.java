package net.dorrinor.ascension.impl.core.skill.castable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.network.QiCoatingSyncPacket;

import org.jspecify.annotations.Nullable;

/**
 * Server-side runtime store of the active Qi coating per entity and channel. Keyed by entity UUID +
 * channel so coatings on different channels run in parallel and never clobber each other.
 *
 * <p>Changes are broadcast via {@link QiCoatingSyncPacket} to the entity itself and to players tracking
 * it; players that start tracking, change dimension or respawn receive the current entries. Everything
 * is kept in memory and cleared when the server stops.</p>
 */
@EventBusSubscriber(modid = "ascension")
public final class QiCoatingManager {
    /**
     * One entry per entity UUID and channel. A later set on the same key replaces the earlier one
     * whichever skill owns it.
     */
    private static final Map<Key, Active> ACTIVE = new HashMap<>();

    private QiCoatingManager() {
    }

    public static void set(LivingEntity entity, QiCoatingChannel channel, Identifier coating, Identifier skill) {
        // The start tick is the entity level's game time. It travels in the packet with the
        // coating id.
        var active = new Active(coating, entity.level().getGameTime(), skill);
        ACTIVE.put(new Key(entity.getUUID(), channel), active);
        send(entity, channel, active);
    }

    /** Clears the channel only if it is still owned by {@code skill}, so a stale skill never strips a
     * coating another skill now holds on that channel. */
    public static void clear(LivingEntity entity, QiCoatingChannel channel, Identifier skill) {
        var key = new Key(entity.getUUID(), channel);
        var active = ACTIVE.get(key);
        if (active == null || !active.skill().equals(skill)) {
            return;
        }
        ACTIVE.remove(key);
        send(entity, channel, null);
    }

    public static @Nullable QiCoating get(LivingEntity entity, QiCoatingChannel channel) {
        var active = ACTIVE.get(new Key(entity.getUUID(), channel));
        // The stored id is resolved through QiCoating.byId on every call. Only the id is kept.
        return active == null ? null : QiCoating.byId(active.coating(), entity.registryAccess());
    }

    private static void send(Entity entity, QiCoatingChannel channel, @Nullable Active active) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, packet(entity.getUUID(), channel, active),
                new CustomPacketPayload[0]);
    }

    private static QiCoatingSyncPacket packet(UUID entity, QiCoatingChannel channel, @Nullable Active active) {
        // A cleared channel is sent as a null coating with start tick 0.
        return active == null
                ? new QiCoatingSyncPacket(entity, channel, null, 0L)
                : new QiCoatingSyncPacket(entity, channel, active.coating(), active.startTick());
    }

    /** Sends the state of every channel of one entity to a single player. */
    private static void sendAll(ServerPlayer viewer, UUID entity) {
        // Every channel is sent, empty ones included, so the viewer also learns which channels
        // hold nothing.
        for (var channel : QiCoatingChannel.values()) {
            PacketDistributor.sendToPlayer(viewer, packet(entity, channel, ACTIVE.get(new Key(entity, channel))),
                    new CustomPacketPayload[0]);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer) {
            // The newly tracked entity's coatings go only to the viewer who started tracking it.
            sendAll(viewer, event.getTarget().getUUID());
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // After a dimension change or a respawn, the player is resent their own coatings.
            sendAll(player, player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sendAll(player, player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // A logout drops all of the player's channels without sending a packet. Other entities'
        // entries go only through clear or server stop.
        for (var channel : QiCoatingChannel.values()) {
            ACTIVE.remove(new Key(event.getEntity().getUUID(), channel));
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
    }

    private record Key(UUID entity, QiCoatingChannel channel) {
    }

    private record Active(Identifier coating, long startTick, Identifier skill) {
    }
}
