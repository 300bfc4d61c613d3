// Stand-in for the game client's start-up (the game can't be had here): the host's client side. It posts the client
// registration events, joins a client to the running server's level, and runs client ticks. Nothing is drawn.
package net.minecraft.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jetbrains.annotations.Nullable;

public final class ClientBootstrap {
    private static final CommandDispatcher<CommandSourceStack> CLIENT_COMMANDS = new CommandDispatcher<>();
    private static @Nullable Registrations registrations;
    private static @Nullable RegisterGuiLayersEvent guiLayers;

    private ClientBootstrap() {
    }

    /** What the mod registered with the client registration events. */
    public record Registrations(int entityRenderers, int blockEntityRenderers, int renderLayers, int menuScreens, int guiLayers,
                                int keyMappings, int reloadListeners, int renderPipelines, int clientCommands) {
        @Override
        public String toString() {
            return "Client registered: " + entityRenderers + " entity renderers, " + blockEntityRenderers + " block entity renderers, "
                    + renderLayers + " render layers, " + menuScreens + " menu screens, " + guiLayers + " GUI layers, "
                    + keyMappings + " key mappings, " + reloadListeners + " reload listeners, " + renderPipelines
                    + " render pipelines, " + clientCommands + " client commands";
        }
    }

    /**
     * Posts the client registration events, in the order a client would (after its setup event): mod-bus events on
     * {@code modBus}, client commands on {@code gameBus}. Reload listeners run once against the client's resources.
     */
    public static Registrations boot(IEventBus modBus, IEventBus gameBus) {
        Minecraft minecraft = Minecraft.getInstance();
        RegisterKeyMappingsEvent keys = modBus.post(new RegisterKeyMappingsEvent());
        RegisterRenderPipelinesEvent pipelines = modBus.post(new RegisterRenderPipelinesEvent());
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> players = minecraft.getEntityRenderDispatcher().getPlayerRenderers();
        // Counts the player renderers' layers before AddLayers so that the count below is only the
        // growth: 4 layers before and 6 after gives 2.
        int layersBefore = players.values().stream().mapToInt(renderer -> renderer.layers().size()).sum();
        modBus.post(new EntityRenderersEvent.AddLayers(players));
        int layers = players.values().stream().mapToInt(renderer -> renderer.layers().size()).sum() - layersBefore;
        RegisterMenuScreensEvent screens = modBus.post(new RegisterMenuScreensEvent());
        guiLayers = modBus.post(new RegisterGuiLayersEvent());
        AddClientReloadListenersEvent reload = modBus.post(new AddClientReloadListenersEvent());
        reload.reload(minecraft.getResourceManager());
        // Client commands are counted the same way, as growth of the root's children, so a name
        // already present from an earlier boot adds 0.
        int commandsBefore = CLIENT_COMMANDS.getRoot().getChildren().size();
        gameBus.post(new RegisterClientCommandsEvent(CLIENT_COMMANDS));
        registrations = new Registrations(renderers.entityRenderers().size(), renderers.blockEntityRenderers().size(), layers,
                screens.count(), guiLayers.layers().size(), keys.mappings().size(), reload.getListeners().size(),
                pipelines.pipelines().size(), CLIENT_COMMANDS.getRoot().getChildren().size() - commandsBefore);
        return registrations;
    }

    public static @Nullable Registrations registrations() {
        return registrations;
    }

    /** The GUI layers as registered, or null before {@link #boot}. */
    public static @Nullable RegisterGuiLayersEvent guiLayers() {
        return guiLayers;
    }

    public static CommandDispatcher<CommandSourceStack> clientCommands() {
        return CLIENT_COMMANDS;
    }

    /**
     * A typed command line whose first word is a client command runs on the client's dispatcher, as the source of the
     * local player with the permissions the server gave it; feedback and errors go to {@code chat}. Returns false for
     * any other line, which goes to the server.
     */
    public static boolean runCommand(String line, CommandSource chat, PermissionSet permissions) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        LocalPlayer player = Minecraft.getInstance().player;
        // Only the first word chooses the route: "/foo bar" runs here when the root has a child
        // named foo, whatever follows it.
        if (player == null || CLIENT_COMMANDS.getRoot().getChild(command.split(" ", 2)[0]) == null) return false;
        CommandSourceStack source = new CommandSourceStack(chat, player.position(), null, permissions, player.getScoreboardName(),
                player.getDisplayName(), null, player);
        try {
            CLIENT_COMMANDS.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getContext() != null) source.sendFailure(Component.literal(e.getContext()));
        }
        return true;
    }

    /**
     * Joins the client to the server's level as {@code serverPlayer}: a client level of the same dimension and
     * registries, and a local player with the same id and UUID. Clientbound payloads for that player are then handed to
     * the client with the local player as their receiver.
     */
    public static LocalPlayer join(Level serverLevel, Player serverPlayer, IEventBus gameBus) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = enter(serverLevel, serverPlayer);
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.setConnection(new ClientPacketListener(serverLevel.registryAccess()));
        gameBus.post(new ClientPlayerNetworkEvent.LoggingIn(player));
        return player;
    }

    /** A client level for the server level's dimension, holding a local player that stands for the server player. */
    private static LocalPlayer enter(Level serverLevel, Player serverPlayer) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(serverLevel.dimension(), serverLevel.registryAccess());
        LocalPlayer player = new LocalPlayer(level, serverPlayer.getUUID(), serverPlayer.getScoreboardName());
        player.setId(serverPlayer.getId());
        level.addFreshEntity(player);
        minecraft.level = level;
        minecraft.player = player;
        mirror(serverLevel, serverPlayer);
        NetworkRegistry.connect(serverPlayer, player);
        return player;
    }

    /**
     * One client tick: the level's clock and the local player's place follow the server, between the tick events. A
     * change of dimension makes a new client level and local player, as a respawn does.
     */
    public static void tick(Level serverLevel, Player serverPlayer, IEventBus gameBus) {
        Minecraft minecraft = Minecraft.getInstance();
        // The dimension is checked before the Pre event, so that tick listeners already see the
        // new local player that Clone hands over.
        if (minecraft.level != null && minecraft.player != null && !minecraft.level.dimension().equals(serverLevel.dimension())) {
            LocalPlayer old = minecraft.player;
            gameBus.post(new ClientPlayerNetworkEvent.Clone(old, enter(serverLevel, serverPlayer)));
        }
        gameBus.post(new ClientTickEvent.Pre());
        mirror(serverLevel, serverPlayer);
        LocalPlayer player = Minecraft.getInstance().player;
        // Only the tick counter moves: the local player's own tick and input never run, so its
        // position, rotation, vehicle and inventory come wholly from mirror.
        if (player != null) player.tickCount++;
        gameBus.post(new ClientTickEvent.Post());
    }

    /** The mouse moved the pointer to (x, y) in window pixels, as the window's cursor callback tells the mouse handler. */
    public static void moveCursor(double x, double y) {
        Minecraft.getInstance().mouseHandler.onMove(0L, x, y);
    }

    /** Leaves the world: LoggingOut is posted and the client forgets its level and player. */
    public static void leave(IEventBus gameBus) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a joined level this returns before posting LoggingOut, so a second leave does
        // nothing.
        if (minecraft.level == null) return;
        gameBus.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        minecraft.gameMode = null;
        minecraft.setConnection(null);
        NetworkRegistry.disconnect();
    }

    private static void mirror(Level serverLevel, Player serverPlayer) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return;
        minecraft.level.setGameTime(serverLevel.getGameTime());
        minecraft.level.setDayTime(serverLevel.getDayTime());
        LocalPlayer player = minecraft.player;
        player.setOldPosAndRot();
        player.setPos(serverPlayer.position());
        player.setYRot(serverPlayer.getYRot());
        player.setXRot(serverPlayer.getXRot());
        player.yBodyRot = serverPlayer.yBodyRot;
        player.setDeltaMovement(serverPlayer.getDeltaMovement());
        player.setOnGround(serverPlayer.onGround());
        // The client's copy of the vehicle the server player rides, as the passenger packet makes it.
        Entity vehicle = serverPlayer.getVehicle();
        if (vehicle == null) player.stopRiding();
        else if (player.getVehicle() == null || player.getVehicle().getId() != vehicle.getId()) {
            Entity copy = vehicle.getType().create(minecraft.level, EntitySpawnReason.LOAD);
            if (copy != null) {
                copy.setId(vehicle.getId());
                copy.setPos(vehicle.position());
                player.startRiding(copy);
            }
        }
        // The inventory and held slot, as the server's slot updates bring them.
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
            ItemStack stack = serverPlayer.getInventory().getItem(slot);
            // Only slots that differ are written, and as copies, so that later changes to a server
            // stack do not show in the client's inventory.
            if (!ItemStack.matches(stack, player.getInventory().getItem(slot))) player.getInventory().setItem(slot, stack.copy());
        }
        player.getInventory().setSelectedSlot(serverPlayer.getInventory().getSelectedSlot());
        minecraft.gameRenderer.getMainCamera().setPosition(serverPlayer.getEyePosition());
    }
}
