// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the game can't be had here): only the members the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * The server: its levels, player list, commands, registries and tick counter. {@link #tickServer} runs one tick:
 * ServerTickEvent.Pre, each level's tick (its LevelTickEvents, entity ticks with EntityTickEvent/PlayerTickEvent), ServerTickEvent.Post.
 */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands;
    @Nullable private ResourceManager resourceManager;
    private int tickCount;
    private boolean running = true;
    @Nullable private final Path worldFolder;

    public MinecraftServer(RegistryAccess registryAccess, Commands commands) { this(registryAccess, commands, null); }

    /** A server whose world is saved under {@code worldFolder} (and read back from there), or kept in memory when null. */
    public MinecraftServer(RegistryAccess registryAccess, Commands commands, @Nullable Path worldFolder) {
        this.registryAccess = registryAccess;
        this.commands = commands;
        this.worldFolder = worldFolder;
    }

    /** Makes a level of this server for the dimension and adds it. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        net.neoforged.neoforge.network.registration.NetworkRegistry.runServerWork();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** One server tick with time to spare. */
    public void tickServer() { tickServer(() -> true); }

    /** Posts ServerStoppingEvent, logs every player out (saving each), saves every level's saved data, then posts ServerStoppedEvent. */
    public void stopServer() {
        if (!running) return;
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        for (ServerLevel level : levels.values()) level.getDataStorage().saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public boolean isRunning() { return running; }
    /** The host's: the folder the world is saved in, or null for a world kept in memory. */
    @Nullable public Path worldFolder() { return worldFolder; }
    public int getTickCount() { return tickCount; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    /**
     * Null until setResourceManager is called, unlike the game's server, which always has one.
     */
    public ResourceManager getResourceManager() { return resourceManager; }
    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public java.util.Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() { return overworld().getDataStorage(); }
    /**
     * Fixed true here, unlike the game, where an integrated server answers false.
     */
    public boolean isDedicatedServer() { return true; }
    /**
     * Fixed true, unlike the game, which compares the calling thread with the server thread; so
     * execute below always runs the task at once.
     */
    public boolean isSameThread() { return true; }
    public void execute(Runnable task) { task.run(); }
}
