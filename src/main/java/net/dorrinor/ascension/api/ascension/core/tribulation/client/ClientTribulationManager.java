/*
 * Keeps the client's copy of active tribulations in one static map keyed by instance UUID. Add
 * packets fill the map and update packets change its entries. Client tick and render events then
 * drive each entry through its renderer, but only for entries whose dimension matches the client
 * level's current dimension. Logging out and cloning the player empty the map and call each
 * entry's onRemoved hook, so renderers can drop their state.
 */
package net.dorrinor.ascension.api.ascension.core.tribulation.client;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationAddPacket;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationUpdatePacket;

import org.jspecify.annotations.Nullable;

@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class ClientTribulationManager {
    /**
     * Shared by the packet handlers and the event handlers; as a HashMap, it iterates tribulations
     * in no set order.
     */
    private static final Map<UUID, ClientTribulation<?>> TRIBULATIONS = new HashMap<>();

    private ClientTribulationManager() {}

    /**
     * {@return a read only collection of all received tribulations}
     */
    public static Collection<ClientTribulation<?>> getAll() {
        // This is a view that wraps the map without copying it, so later adds and removals show
        // through it.
        return Collections.unmodifiableCollection(TRIBULATIONS.values());
    }

    /**
     * {@return a tribulation of the given instance id}
     * 
     * @param id the tribulation instance id
     */
    public static @Nullable ClientTribulation<?> get(UUID id) {
        return TRIBULATIONS.get(id);
    }

    public static void add(ClientboundTribulationAddPacket message) {
        var connection = Minecraft.getInstance().getConnection();
        if (connection == null)
            return;

        // An ID missing from the tribulation registry is logged at debug level and the packet is
        // dropped.
        var tribulation = CoreRegistries.safeAccess(CoreRegistries.TRIBULATION_REGISTRY, message.tribulation(), connection.registryAccess());
        if (tribulation == null) {
            AscensionCraft.LOGGER.debug("Received unknown tribulation {}", message.tribulation());
            return;
        }

        var clientTribulation = ClientTribulation.create(message.id(), message.tribulation(), tribulation, message.dimension(), message.position(), message.data(), connection.registryAccess());
        // A null result means the data failed to decode, so the packet is ignored and any existing
        // entry with the same ID stays in place.
        if (clientTribulation == null)
            return;

        // Removing first, instead of letting put overwrite, runs the replaced entry's onRemoved
        // hook before the new entry takes its place.
        remove(message.id());
        TRIBULATIONS.put(message.id(), clientTribulation);
    }

    public static void update(ClientboundTribulationUpdatePacket message) {
        var connection = Minecraft.getInstance().getConnection();
        var tribulation = TRIBULATIONS.get(message.id());
        // Updates for IDs never added, for example after a failed decode, are dropped silently.
        if (tribulation == null || connection == null)
            return;

        tribulation.update(message.position(), message.data(), connection.registryAccess());
    }

    public static void remove(UUID instanceId) {
        var tribulation = TRIBULATIONS.remove(instanceId);
        if (tribulation == null)
            return;

        tribulation.onRemoved();
    }

    /**
     * Removes all tribulations from the client.
     */
    public static void clear() {
        // The keys are copied first because remove changes the map, and removing while iterating
        // its live key set would throw ConcurrentModificationException.
        for (var id : List.copyOf(TRIBULATIONS.keySet()))
            remove(id);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        var client = Minecraft.getInstance();
        // While paused, tick is skipped, so age and the interpolation positions hold still.
        if (client.level == null || client.isPaused())
            return;

        for (var tribulation : TRIBULATIONS.values()) {
            if (!tribulation.getDimension().equals(client.level.dimension()))
                continue;

            tribulation.tick();
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent.AfterTranslucentFeatures event) {
        var client = Minecraft.getInstance();
        // Unlike ticking, rendering does not check for pause, so tribulations keep drawing while
        // the game is paused.
        if (client.level == null || TRIBULATIONS.isEmpty())
            return;

        for (var tribulation : TRIBULATIONS.values()) {
            if (!tribulation.getDimension().equals(client.level.dimension()))
                continue;

            tribulation.render(event);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * This fires when the local player object is replaced, and it discards every received
     * tribulation.
     */
    @SubscribeEvent
    public static void onClone(ClientPlayerNetworkEvent.Clone event) {
        clear();
    }
}
