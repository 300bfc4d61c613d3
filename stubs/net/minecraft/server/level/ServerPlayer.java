// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the game can't be had here): only the members the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

/** A player on the server. Chat and overlay messages are kept and printed with the player's name. */
public class ServerPlayer extends Player implements CommandSource {
    /** Where printed messages go (the console by default). */
    public static Consumer<String> messageSink = System.out::println;

    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final List<Component> receivedMessages = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID id, String name) {
        super(level, id, name);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public ServerLevel serverLevel() { return level(); }
    @Override public MinecraftServer getServer() { return server; }

    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
        messageSink.accept("[" + getScoreboardName() + "]" + (overlay ? " (overlay) " : " ") + message.getString());
    }

    @Override public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }

    /** Every message this player was sent, oldest first. */
    public List<Component> getReceivedMessages() { return receivedMessages; }

    public PermissionSet permissions() { return server.getPlayerList().isOp(getUUID()) ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), permissions(), getScoreboardName(), getDisplayName(), server, this);
    }

    /** A dead player comes back (in place, full health) 20 ticks after death and PlayerRespawnEvent is posted. */
    @Override protected void tickDeath() {
        // A dead player is brought back here after the timer as this same object, with no client
        // step; in the game a dead player stays dead until the client asks to respawn, and comes
        // back as a new ServerPlayer.
        if (++deathTime < 20) return;
        deathTime = 0;
        dead = false;
        setHealth(getMaxHealth());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
    }

    /** Opens the provider's menu (closing any other) and posts PlayerContainerEvent.Open. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    /** Opens the provider's menu; the extra data a client would build its side of the menu from is written and dropped here. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) {
        OptionalInt id = openMenu(provider);
        if (id.isPresent()) extraDataWriter.accept(new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), level().registryAccess()));
        return id;
    }

    /** Closes the open menu (posting PlayerContainerEvent.Close) and goes back to the inventory menu. */
    @Override public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu == inventoryMenu) return;
        menu.removed(this);
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
        containerMenu = inventoryMenu;
    }
}
