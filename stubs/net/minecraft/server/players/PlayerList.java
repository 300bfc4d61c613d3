// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (the game can't be had here): only the members the mod calls.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

/** The players on the server and which of them are operators. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Ops live only in this set and are lost when the server object goes; the game keeps them,
     * each with a level, in ops.json.
     */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** Loads the player's saved data (when the world has a folder), adds the player to the server and its level, then posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        try {
            CompoundTag saved = server.worldFolder() == null ? null : NbtIo.read(playerFile(player));
            if (saved != null) player.load(TagValueInput.create(server.registryAccess(), saved));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.add(player);
        player.level().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Posts PlayerLoggedOutEvent, saves the player's data (when the world has a folder), then takes the player off the server and its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (server.worldFolder() != null) {
            TagValueOutput output = TagValueOutput.create();
            player.saveWithoutId(output);
            try {
                NbtIo.write(output.buildResult(), playerFile(player));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** {@code <world>/playerdata/<uuid>.json}. */
    private Path playerFile(ServerPlayer player) { return server.worldFolder().resolve("playerdata").resolve(player.getUUID() + ".json"); }

    public void removeAll() { for (ServerPlayer player : List.copyOf(players)) remove(player); }

    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }
    @Nullable public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }
    @Nullable public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getScoreboardName().equalsIgnoreCase(name)) return player;
        return null;
    }
    public void op(UUID player) { ops.add(player); }
    public void deop(UUID player) { ops.remove(player); }
    public boolean isOp(UUID player) { return ops.contains(player); }
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            if (overlay) player.sendOverlayMessage(message);
            else player.sendSystemMessage(message);
        }
    }
}
