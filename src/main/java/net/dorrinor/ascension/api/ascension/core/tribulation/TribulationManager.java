/*
 * Keeps the server's running tribulation instances in one saved-data object, reached through a
 * static field that is set when the server starts and cleared when it stops. Each server tick
 * first decodes any saved instances still waiting as JSON text. It then re-finds each instance's
 * target and moves or fails the instance when the target changes dimension. Next it ages and ticks
 * active instances, resolves finished ones through their success or failure actions, and syncs the
 * rest to players in the instance's dimension. Instances are started through the Builder. Deaths,
 * logins and dimension changes come in as events and act on the same map.
 */
package net.dorrinor.ascension.api.ascension.core.tribulation;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationAddPacket;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationRemovePacket;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationUpdatePacket;

import org.jspecify.annotations.Nullable;

/**
 * Runs the server's tribulation instances: starts them, ticks them every server tick, fails them when
 * their target dies, resolves them through their success or failure actions once finished, saves them
 * with the server and sends them to the clients in their dimension.
 */
@EventBusSubscriber(modid = "ascension")
public final class TribulationManager extends SavedData {

    /**
     * Instances are saved as JSON text. They are decoded once the server's registries are there.
     */
    public static final SavedDataType<TribulationManager> TYPE = new SavedDataType<>(
            AscensionCraft.prefix("tribulations"), TribulationManager::new,
            Codec.STRING.listOf().optionalFieldOf("instances", List.of()).codec()
                    .xmap(TribulationManager::new, TribulationManager::encodeAll));

    /**
     * Only set between server start and server stop, so every event handler checks it for null
     * first.
     */
    private static @Nullable TribulationManager instance;

    /**
     * A LinkedHashMap, so ticking, saving and sending all go through instances in the order they
     * were added.
     */
    private final Map<UUID, TribulationInstance<?>> instances = new LinkedHashMap<>();
    /**
     * Saved instances still held as JSON text. They wait here until a server with registries is
     * set and loadPending decodes them.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Set in onServerStarted. While it is null, tick, sync and the send methods do nothing.
     */
    private @Nullable MinecraftServer server;

    public TribulationManager() {}

    /**
     * Used by the codec on load, and keeps the saved strings undecoded for now.
     */
    private TribulationManager(List<String> saved) {
        pending.addAll(saved);
    }

    /**
     * The manager of the running server, or null on the client or with no server.
     */
    public static @Nullable TribulationManager getInstance() {
        return instance;
    }

    public boolean has(UUID id) {
        return instances.containsKey(id);
    }

    public @Nullable TribulationInstance<?> get(UUID id) {
        return instances.get(id);
    }

    /**
     * Returns an unmodifiable copy, so changing the map later does not change a list a caller
     * already holds.
     */
    public Collection<TribulationInstance<?>> getInstances() {
        return List.copyOf(instances.values());
    }

    /**
     * Drops the instance without resolving it.
     */
    public void cancel(UUID id) {
        // Unlike resolve, this never runs the success or failure actions. Clients are still told
        // to remove the instance, and the change is marked for saving.
        TribulationInstance<?> removed = instances.remove(id);
        if (removed != null) {
            removed.markDiscarded();
            sendRemove(removed);
            setDirty();
        }
    }

    public Builder create(Identifier tribulationId) {
        return new Builder(tribulationId);
    }

    /**
     * An inner class, so startInstance puts the new instance straight into this manager's map.
     */
    public final class Builder {
        private final Identifier tribulationId;
        private @Nullable LivingEntity target;
        private final List<TribulationResolutionAction> onSuccess = new ArrayList<>();
        private final List<TribulationResolutionAction> onFailure = new ArrayList<>();
        private @Nullable Consumer<TribulationInstance<?>> beforeStart;

        private Builder(Identifier tribulationId) {
            this.tribulationId = tribulationId;
        }

        public Builder targeting(LivingEntity target) {
            this.target = target;
            return this;
        }

        /**
         * List.of throws on a null element, so passing a null action fails at once. Repeated calls
         * add to the actions already given.
         */
        public Builder onSuccess(TribulationResolutionAction... actions) {
            onSuccess.addAll(List.of(actions));
            return this;
        }

        public Builder onFailure(TribulationResolutionAction... actions) {
            onFailure.addAll(List.of(actions));
            return this;
        }

        /**
         * Passing null clears a consumer that was set before.
         */
        public Builder beforeStart(@Nullable Consumer<TribulationInstance<?>> beforeStart) {
            this.beforeStart = beforeStart;
            return this;
        }

        /**
         * Creates the instance at the target, runs beforeStart, starts it and sends it to clients.
         * Null when the tribulation is unknown or there is no target in a server level.
         */
        public @Nullable TribulationInstance<?> startInstance() {
            // A missing target, or a target in a client level, gives null before anything is
            // created or registered.
            if (target == null || !(target.level() instanceof ServerLevel level)) return null;
            Tribulation<?> tribulation = CoreRegistries.safeAccess(CoreRegistries.TRIBULATION_REGISTRY, tribulationId, level.registryAccess());
            if (tribulation == null) return null;
            // Gets a fresh random id. It starts at the target's current dimension and position,
            // and the target record always uses FOLLOW.
            TribulationInstance<?> created = TribulationInstance.create(UUID.randomUUID(), tribulationId, tribulation,
                    level.dimension(), target.position(),
                    new TribulationTarget(target.getUUID(), DimensionChangeBehaviour.FOLLOW), onSuccess, onFailure);
            // The target entity is set before beforeStart runs, so the consumer can already see
            // it.
            created.setTargetEntity(target);
            if (beforeStart != null) beforeStart.accept(created);
            // Put in the map before start, then marked for saving and sent to clients, so an
            // instance is never sent before it is tracked.
            instances.put(created.getId(), created);
            created.start(level);
            setDirty();
            sendAdd(created);
            return created;
        }
    }

    // -----------------------------------
    // Ticking
    // -----------------------------------

    private void tick() {
        // Waits until a server is set, and decodes pending entries first so that loaded instances
        // are ticked on the same tick.
        if (server == null) return;
        loadPending();
        // Loops over a copy because resolve removes entries from the map while the loop runs.
        for (TribulationInstance<?> tribulation : List.copyOf(instances.values())) {
            if (tribulation.isDiscarded()) continue;
            // Searched every tick even for inactive instances, so resolve below still gets the
            // current target entity.
            LivingEntity target = findTarget(tribulation);
            if (tribulation.isActive()) {
                if (target != null) followTarget(tribulation, target);
            }
            // Checked again after followTarget, because followTarget may have called fail() on the
            // instance.
            if (tribulation.isActive()) {
                tribulation.incrementAge();
                // A dimension that has no loaded level skips tick but still ages the instance.
                ServerLevel level = server.getLevel(tribulation.getDimension());
                if (level != null) tribulation.tick(level);
            }
            // An instance that is finished is resolved and dropped. Any other instance only sends
            // its dirty state.
            if (tribulation.isFinished()) {
                resolve(tribulation, target);
            } else {
                sync(tribulation);
            }
        }
        // Marked dirty on every tick that has any instances, because ages and other state change
        // each tick.
        if (!instances.isEmpty()) setDirty();
    }

    private @Nullable LivingEntity findTarget(TribulationInstance<?> tribulation) {
        TribulationTarget target = tribulation.getTarget();
        if (target == null || server == null) return null;
        LivingEntity found = null;
        // Searches every level, so a target that is in another dimension from its instance is
        // still found and followTarget can act on it.
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(target.getEntityId());
            if (entity instanceof LivingEntity living && !living.isRemoved()) {
                found = living;
                break;
            }
        }
        // Stores null when the target is not found (not loaded, or removed), so the instance never
        // keeps a stale entity.
        tribulation.setTargetEntity(found);
        return found;
    }

    private void followTarget(TribulationInstance<?> tribulation, LivingEntity target) {
        TribulationTarget tribulationTarget = tribulation.getTarget();
        boolean otherDimension = !target.level().dimension().equals(tribulation.getDimension());
        // An instance with no target record acts as STAY, which means neither branch below runs.
        DimensionChangeBehaviour behaviour = tribulationTarget == null ? DimensionChangeBehaviour.STAY : tribulationTarget.getDimensionChangeBehaviour();
        // FAIL fails only when the dimensions differ. FOLLOW moves every tick, even within one
        // dimension, so the instance's position tracks the target's.
        if (otherDimension && behaviour == DimensionChangeBehaviour.FAIL) {
            tribulation.fail();
        } else if (behaviour == DimensionChangeBehaviour.FOLLOW) {
            tribulation.moveTo(target.level().dimension(), target.position());
        }
    }

    /**
     * Runs the success or failure actions against the target's source, then drops the instance.
     */
    private void resolve(TribulationInstance<?> tribulation, @Nullable LivingEntity target) {
        // Removed from the map before the actions run, so an action that calls cancel or get with
        // this id finds nothing.
        instances.remove(tribulation.getId());
        tribulation.setQueuedForRemoval(true);
        // Both target and source are null when the target was not found this tick, and actions
        // must handle that.
        TribulationResolutionContext context = new TribulationResolutionContext(tribulation, target,
                target == null ? null : AscensionOriginSourceHelper.getEntitySource(target));
        List<TribulationResolutionAction> actions = tribulation.getOutcome() == TribulationOutcome.SUCCESS
                ? tribulation.getSuccessActions() : tribulation.getFailureActions();
        // Each action has its own try, so an action that throws is logged and the actions after it
        // still run.
        for (TribulationResolutionAction action : actions) {
            try {
                action.resolve(context);
            } catch (Exception e) {
                AscensionCraft.LOGGER.error("Error resolving tribulation {}", tribulation.getId(), e);
            }
        }
        // The last dirty state is sent before the remove packet, so clients see the final state
        // before they drop the instance.
        sync(tribulation);
        sendRemove(tribulation);
        tribulation.markDiscarded();
        setDirty();
    }

    // -----------------------------------
    // Sync
    // -----------------------------------

    private void sync(TribulationInstance<?> tribulation) {
        // Does nothing when nothing changed, so clean instances send no packets.
        if (!tribulation.isDirty() || server == null) return;
        // The client's view keeps the dimension it was added in, so a move to another dimension
        // is sent as a new add there.
        if (tribulation.getOldDimension() != null && !tribulation.getOldDimension().equals(tribulation.getDimension())) {
            sendAdd(tribulation);
            tribulation.markSynced();
            return;
        }
        // Position and data are each filled in only when that part is dirty, and otherwise left
        // null.
        ClientboundTribulationUpdatePacket packet = new ClientboundTribulationUpdatePacket(tribulation.getId(),
                tribulation.isPositionDirty() ? tribulation.getPosition() : null,
                tribulation.isDataDirty() ? tribulation.encodeData(server.registryAccess()) : null);
        // Marked synced before the level lookup, so the change is cleared even when no level is
        // loaded to send it to.
        tribulation.markSynced();
        ServerLevel level = server.getLevel(tribulation.getDimension());
        if (level != null) PacketDistributor.sendToPlayersInDimension(level, packet);
    }

    private void sendAdd(TribulationInstance<?> tribulation) {
        if (server == null) return;
        ServerLevel level = server.getLevel(tribulation.getDimension());
        if (level != null) PacketDistributor.sendToPlayersInDimension(level, addPacket(tribulation));
    }

    private void sendRemove(TribulationInstance<?> tribulation) {
        // Sent to the players in the instance's current dimension only.
        ServerLevel level = server == null ? null : server.getLevel(tribulation.getDimension());
        if (level != null) PacketDistributor.sendToPlayersInDimension(level, new ClientboundTribulationRemovePacket(tribulation.getId()));
    }

    private ClientboundTribulationAddPacket addPacket(TribulationInstance<?> tribulation) {
        return new ClientboundTribulationAddPacket(tribulation.getId(), tribulation.getTribulationId(), tribulation.getDimension(),
                tribulation.getPosition(), tribulation.encodeData(server.registryAccess()));
    }

    /**
     * Sends only the instances in the player's current dimension, as full add packets.
     */
    private void sendAllTo(ServerPlayer player) {
        for (TribulationInstance<?> tribulation : instances.values()) {
            if (tribulation.getDimension().equals(player.level().dimension()))
                PacketDistributor.sendToPlayer(player, addPacket(tribulation));
        }
    }

    // -----------------------------------
    // Saving
    // -----------------------------------

    private List<String> encodeAll() {
        // Starts with the still-pending strings, so a save made before they are decoded keeps
        // them. An instance that fails to encode is left out of the save without a log.
        List<String> saved = new ArrayList<>(pending);
        for (TribulationInstance<?> tribulation : instances.values()) {
            tribulation.encode(JsonOps.INSTANCE).result().map(JsonElement::toString).ifPresent(saved::add);
        }
        return saved;
    }

    private void loadPending() {
        // Does nothing until a server is set, because decoding needs its registries.
        if (pending.isEmpty() || server == null) return;
        Registry<Tribulation<?>> registry = CoreRegistries.TRIBULATION_REGISTRY.get(server.registryAccess());
        for (String saved : pending) {
            try {
                // resultOrPartial logs the error but keeps a partial result if there is one. Text
                // that is not valid JSON throws, is caught below, and is dropped.
                TribulationInstance.decode(new Dynamic<>(JsonOps.INSTANCE, JsonParser.parseString(saved)), registry, server.registryAccess())
                        .resultOrPartial(error -> AscensionCraft.LOGGER.warn("Dropping saved tribulation: {}", error))
                        .ifPresent(loaded -> instances.put(loaded.getId(), loaded));
            } catch (Exception e) {
                AscensionCraft.LOGGER.warn("Dropping unreadable saved tribulation", e);
            }
        }
        // Cleared after one try, so entries that were dropped are gone for good on the next save.
        pending.clear();
    }

    // -----------------------------------
    // Events
    // -----------------------------------

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // computeIfAbsent either loads the saved manager through TYPE or creates an empty one.
        instance = event.getServer().getDataStorage().computeIfAbsent(TYPE);
        // The server must be set before loadPending, which would otherwise return and do nothing.
        instance.server = event.getServer();
        instance.loadPending();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing the static field makes tick and every event handler do nothing until the next
        // start.
        instance = null;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (instance != null) instance.tick();
    }

    /**
     * The death of a target fails every instance targeting it (through the tribulation's
     * onTargetDeath); they are resolved on the next tick.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Ignored on the client side and when no manager is running.
        if (instance == null || event.getEntity().level().isClientSide()) return;
        UUID id = event.getEntity().getUUID();
        // Goes over a copy of the instances. Only active instances targeting this entity are told;
        // the tick then resolves them if they end up finished.
        for (TribulationInstance<?> tribulation : List.copyOf(instance.instances.values())) {
            if (tribulation.isActive() && tribulation.isTargeting(id)) tribulation.onTargetDeath();
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // A player who joins or changes dimension gets add packets for every instance already in
        // their dimension.
        if (instance != null && event.getEntity() instanceof ServerPlayer player) instance.sendAllTo(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (instance != null && event.getEntity() instanceof ServerPlayer player) instance.sendAllTo(player);
    }
}
