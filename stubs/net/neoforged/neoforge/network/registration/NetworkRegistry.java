// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry (NeoForge can't be had here): the payloads registered per direction, and their delivery inside one process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.attachment.AttachmentSyncHandler;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server and client live in one process here: a payload sent either way is encoded with the codec it
 * was registered with, decoded from those bytes, and the copy handed to the handler registered for
 * the receiving side.
 *
 * <p>The host {@link #connect}s its one client (the server player it plays as and its local player)
 * and calls {@link #runServerWork()} once per server tick. Payloads for other players are encoded
 * and decoded but nobody receives them.</p>
 */
public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("NetworkRegistry");

    public enum Direction { CLIENTBOUND, SERVERBOUND }

    /**
     * The version is only stored here, whereas NeoForge also compares it with the other side's
     * version while a connection is negotiated and can refuse the connection on a mismatch.
     */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }

    private static final Map<Direction, Map<Identifier, Registration<?>>> REGISTRATIONS = new EnumMap<>(Direction.class);
    private static final Queue<Runnable> SERVER_WORK = new ConcurrentLinkedQueue<>();

    /** The server-side and client-side player of the one client connected, if any. */
    private static @Nullable Player connectedServerPlayer;
    private static @Nullable Player connectedClientPlayer;

    static {
        for (Direction d : Direction.values()) REGISTRATIONS.put(d, new LinkedHashMap<>());
    }

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(Direction direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        Map<Identifier, Registration<?>> map = REGISTRATIONS.get(direction);
        if (map.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " is already registered " + direction);
        map.put(type.id(), new Registration<>(type, codec, handler, version));
    }

    /** The payloads registered for one direction, by id. */
    public static Map<Identifier, Registration<?>> registrations(Direction direction) {
        return Collections.unmodifiableMap(REGISTRATIONS.get(direction));
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> registration(Direction direction, T payload) {
        Registration<?> registration = REGISTRATIONS.get(direction).get(payload.type().id());
        if (registration == null) throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered " + direction);
        return (Registration<T>) registration;
    }

    /** Encodes the payload with its registered codec and decodes a copy from the bytes. */
    public static <T extends CustomPacketPayload> T roundTrip(Direction direction, T payload, RegistryAccess access) {
        Registration<T> registration = registration(direction, payload);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            registration.codec().encode(buf, payload);
            T copy = registration.codec().decode(buf);
            if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            return copy;
        } finally {
            buf.release();
        }
    }

    /** Joins the one client: payloads to {@code serverSide} reach it as {@code clientSide}, and it sends as {@code serverSide}. */
    public static void connect(Player serverSide, Player clientSide) {
        connectedServerPlayer = serverSide;
        connectedClientPlayer = clientSide;
        AttachmentHolder.syncSender = (holder, type) -> syncAttachment(holder, type, false);
        // On joining, the client gets every synced attachment the player already has.
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            if (type.syncHandler() != null && serverSide.hasData(type)) syncAttachment(serverSide, type, true);
        }
    }

    /**
     * Sends a synced attachment of a server-side holder to the connected client, when its handler lets that player
     * see it: written with the handler, read back onto the client's copy of the holder (the local player, or the
     * client level's entity of the same id).
     */
    private static <T> void syncAttachment(IAttachmentHolder holder, AttachmentType<T> type, boolean initial) {
        Player server = connectedServerPlayer, client = connectedClientPlayer;
        AttachmentSyncHandler<T> handler = type.syncHandler();
        // Only the one connected client ever gets an attachment update here, while NeoForge sends
        // it to every player tracking the holder whom the handler lets see it.
        if (server == null || client == null || handler == null || !(server instanceof ServerPlayer to)) return;
        IAttachmentHolder target = holder == server ? client
                : holder instanceof Entity entity && client.level() != null ? client.level().getEntity(entity.getId()) : null;
        if (target == null || !handler.sendToPlayer(holder, to)) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        try {
            handler.write(buf, holder.getData(type), initial);
            T value = handler.read(target, buf, target.getExistingDataOrNull(type));
            if (value != null) target.setData(type, value);
            else target.removeData(type);
        } finally {
            buf.release();
        }
    }

    public static void disconnect() {
        AttachmentHolder.syncSender = (holder, type) -> {};
        connectedServerPlayer = null;
        connectedClientPlayer = null;
    }

    /** Delivers a payload to the client of {@code target}, when that is the connected client. */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Player server = connectedServerPlayer, client = connectedClientPlayer;
        if (server != null && client != null && server.getUUID().equals(target.getUUID())) {
            deliver(Direction.CLIENTBOUND, payload, target.registryAccess(), new Context(client, false));
        } else {
            roundTrip(Direction.CLIENTBOUND, payload, target.registryAccess());
        }
    }

    /** Delivers a payload from the connected client to the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        Player sender = connectedServerPlayer;
        if (sender == null) throw new IllegalStateException("No client connected to send " + payload.type().id());
        deliver(Direction.SERVERBOUND, payload, sender.registryAccess(), new Context(sender, true));
    }

    private static <T extends CustomPacketPayload> void deliver(Direction direction, T payload, RegistryAccess access, Context context) {
        Registration<T> registration = registration(direction, payload);
        T copy = roundTrip(direction, payload, access);
        LOGGER.debug("Delivering {} payload {} to {}", direction, payload.type().id(), context.player().getScoreboardName());
        try {
            registration.handler().handle(copy, context);
        } catch (RuntimeException e) {
            // A failing handler drops the payload, as a real connection would, and the sender goes on.
            LOGGER.error("Handler of {} payload {} failed", direction, payload.type().id(), e);
        }
    }

    /** Runs the work server handlers queued; the host calls this once per server tick. */
    public static void runServerWork() {
        Runnable work;
        while ((work = SERVER_WORK.poll()) != null) {
            try {
                work.run();
            } catch (RuntimeException e) {
                LOGGER.error("Queued payload work failed", e);
            }
        }
    }

    private record Context(Player player, boolean serverSide) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable work) {
            if (serverSide) SERVER_WORK.add(work);
            else work.run();
        }
    }
}
