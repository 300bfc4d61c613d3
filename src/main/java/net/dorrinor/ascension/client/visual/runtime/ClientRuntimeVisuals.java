/*
 * Tracks the runtime visuals the client has been told about, keyed by runtime id, and routes each
 * change to the controller registered for that visual's type. accept applies spawn, update and
 * remove actions to the live map and calls the matching controller hook. At each
 * after-translucent-features stage, every live visual is handed to its controller to render.
 * Unloading a client level or logging out removes every live visual through the same remove path,
 * so each controller gets onRemove for its visuals.
 */
package net.dorrinor.ascension.client.visual.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.dorrinor.ascension.api.ascension.core.runtime.RuntimeVisualState;

/**
 * The runtime visuals the client knows about, by runtime id, handed to the controller registered
 * for their type as RuntimeVisualPacket reports them; each frame they are drawn.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class ClientRuntimeVisuals {
    private static final Map<Identifier, RuntimeVisualController> CONTROLLERS = new HashMap<>();
    /**
     * Visuals are kept in insertion order, so they render in the order they first arrived. An
     * UPDATE keeps an entry's place, because put on an existing key does not move it in a
     * LinkedHashMap.
     */
    private static final Map<UUID, RuntimeVisualState> LIVE = new LinkedHashMap<>();

    private ClientRuntimeVisuals() {}

    public static void register(Identifier type, RuntimeVisualController controller) {
        CONTROLLERS.put(type, controller);
    }

    public static void accept(RuntimeVisualState.Action action, RuntimeVisualState state) {
        // A visual whose type has no controller is still tracked; it just gets no callbacks and is
        // not drawn.
        RuntimeVisualController controller = CONTROLLERS.get(state.type());
        switch (action) {
            case SPAWN -> {
                LIVE.put(state.runtimeId(), state);
                if (controller != null) controller.onSpawn(state);
            }
            case UPDATE -> {
                RuntimeVisualState previous = LIVE.put(state.runtimeId(), state);
                if (controller != null) {
                    // An UPDATE for an id not seen before is treated as its spawn, so a visual
                    // whose SPAWN was never received still starts.
                    if (previous == null) controller.onSpawn(state);
                    else controller.onUpdate(previous, state);
                }
            }
            case REMOVE -> {
                RuntimeVisualState previous = LIVE.remove(state.runtimeId());
                // onRemove receives the incoming state, not the stored one. It fires only if the
                // id was live, so a repeated REMOVE calls it only once.
                if (controller != null && previous != null) controller.onRemove(state);
            }
        }
    }

    public static float partialTick() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
    }

    public static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        return entity.getPosition(partialTick);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent.AfterTranslucentFeatures event) {
        for (RuntimeVisualState state : LIVE.values()) {
            RuntimeVisualController controller = CONTROLLERS.get(state.type());
            if (controller != null) controller.render(state, event);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Level unloads on the server side are ignored; only the client's own level clears the
        // visuals.
        if (event.getLevel().isClientSide()) clearAll();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
    }

    private static void clearAll() {
        // This iterates over a copy because each accept call removes from LIVE, which would break
        // an iterator over the live map.
        for (RuntimeVisualState state : new ArrayList<>(LIVE.values())) accept(RuntimeVisualState.Action.REMOVE, state);
    }
}
