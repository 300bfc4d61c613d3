// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the game can't be had here): only the members the mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * A level on the server. One tick: LevelTickEvent.Pre, game and day time +1, block entity tickers, each entity
 * (not riding) between EntityTickEvent.Pre (cancelling skips it) and Post, then LevelTickEvent.Post.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final PoiManager poiManager = new PoiManager();
    private final DimensionDataStorage dataStorage;
    private final net.minecraft.world.level.StructureManager structureManager = new net.minecraft.world.level.StructureManager();
    private final net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager templateManager =
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        // Saved data goes under <world>/data for the overworld, <world>/dimensions/<namespace>/<path>/data for the others.
        java.nio.file.Path world = server.worldFolder();
        this.dataStorage = new DimensionDataStorage(world == null ? null : (dimension == Level.OVERWORLD ? world
                : world.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath())).resolve("data"));
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        setGameTime(getGameTime() + 1);
        setDayTime(getDayTime() + 1);
        // Block entities tick before entities here, unlike the game, which ticks them after the
        // entities.
        tickBlockEntities();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickNonPassenger(entity);
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    /** The block update the game sends: the client's level of this dimension takes the state and the block entity's update tag. */
    @Override public void sendBlockUpdated(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
                                           net.minecraft.world.level.block.state.BlockState newState, int flags) {
        // Copies the change straight into the client's level, unlike the game, which only marks
        // the block changed for sending to players.
        Level client = net.minecraft.client.Minecraft.getInstance().level;
        if (client == null || !client.dimension().equals(dimension())) return;
        client.setBlock(pos, getBlockState(pos), flags);
        var entity = getBlockEntity(pos);
        var copy = client.getBlockEntity(pos);
        if (entity != null && copy != null) copy.loadWithComponents(entity.getUpdateTag(registryAccess()), registryAccess());
    }

    private void tickNonPassenger(Entity entity) {
        if (!isOutsideBuildHeight(entity.blockPosition())) getChunkAt(entity.blockPosition()); // a ticking entity's chunk is loaded
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        // Only direct passengers, each with its plain tick, unlike the game, which gives
        // passengers their riding tick and goes down to passengers of passengers.
        for (Entity passenger : List.copyOf(entity.getPassengers())) {
            if (passenger.isRemoved()) continue;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(passenger)).isCanceled()) {
                passenger.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(passenger));
            }
        }
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }

    @Override @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public PoiManager getPoiManager() { return poiManager; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /**
     * Fixed zero, unlike the game, which returns the world's seed.
     */
    public long getSeed() { return 0L; }
    public net.minecraft.world.level.StructureManager structureManager() { return structureManager; }
    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() { return templateManager; }

    /** Particles are not drawn here; returns how many would have been sent. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz,
                                                         double speed) {
        // Counts every player in the level, unlike the game, which counts only the players near
        // enough to be sent the particles.
        return players().size();
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
                                                         int count, double dx, double dy, double dz, double speed) {
        return players().size();
    }
}
