// Stand-in for Minecraft's net.minecraft.world.level.Level (the game can't be had here): keeps block states by position, block entities, chunks, entities, game and day time and a random source. No vanilla game logic.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class Level extends AttachmentHolder implements LevelAccessor {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final RegistryAccess registryAccess;
    protected final RandomSource random = RandomSource.create();
    private final int minY;
    private final int height;
    private long gameTime;
    private long dayTime;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipes = new RecipeManager();
    private final DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this(dimension, registryAccess, isClientSide, -64, 384);
    }

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide, int minY, int height) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.minY = minY;
        this.height = height;
        this.damageSources = new DamageSources(registryAccess);
    }

    // ---- identity, time, randomness -------------------------------------------------------

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    @Override public RandomSource getRandom() { return random; }
    /**
     * Always null here, unlike Minecraft, where a server level returns its server.
     */
    public @Nullable MinecraftServer getServer() { return null; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }
    public GameRules getGameRules() { return gameRules; }
    public RecipeManager recipeAccess() { return recipes; }
    public DamageSources damageSources() { return damageSources; }
    /**
     * The same fixed instance for every position, unlike Minecraft, which works it out from
     * difficulty, time and how long the chunk has been inhabited.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(2.0F); }
    @Override public int getMinY() { return minY; }
    @Override public int getHeight() { return height; }

    // ---- blocks ------------------------------------------------------------------------------

    private static long key(BlockPos pos) { return BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()); }

    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinY() || pos.getY() > getMaxY(); }

    @Override public BlockState getBlockState(BlockPos pos) {
        // Unset positions and positions outside the build height give plain air here, while
        // Minecraft gives void air outside the build height.
        BlockState state = blocks.get(key(pos));
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state; a block entity follows the block (made for an entity block, dropped when the block goes). */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: unlike Minecraft, no neighbour or shape updates, client sync or
        // lighting follow a change.
        if (isOutsideBuildHeight(pos)) return false;
        long key = key(pos);
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        getChunkAt(pos);
        if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
        BlockEntity existing = blockEntities.get(key);
        if (old.getBlock() != state.getBlock() && existing != null) {
            existing.preRemoveSideEffects(pos, old);
            existing.setRemoved();
            blockEntities.remove(key);
            existing = null;
        }
        if (existing != null) existing.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
            if (created != null) setBlockEntity(created);
        }
        if (old.getBlock() != state.getBlock()) state.onPlace(this, pos.immutable(), old, false);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /**
     * Always sets air and ignores movedByPiston, unlike Minecraft, which leaves the block's fluid
     * behind (water for a waterlogged block).
     */
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel server)
            for (var stack : Block.getDrops(state, server, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY)) Block.popResource(this, pos, stack);
        // Leaves air rather than the block's fluid and plays no break effect, unlike Minecraft.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(key(pos)); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(key(blockEntity.getBlockPos()), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(key(pos));
        if (removed != null) removed.setRemoved();
    }

    /** Runs each block entity's ticker (from its block) once; the host calls this every level tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = blockEntity.getBlockState();
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    /** The y above the highest non-air block of the column (the lowest y if the column is empty). */
    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockState state = getBlockState(cursor.set(x, y, z));
            boolean counts = switch (type) {
                case WORLD_SURFACE, WORLD_SURFACE_WG -> !state.isAir();
                case OCEAN_FLOOR, OCEAN_FLOOR_WG -> state.isSolid();
                // Leaves still count for MOTION_BLOCKING_NO_LEAVES here, unlike Minecraft, which
                // skips them for that type.
                case MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES -> state.isSolid() || !state.getFluidState().isEmpty();
            };
            if (counts) return y + 1;
        }
        return getMinY();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }

    /**
     * Compares with the motion-blocking height, unlike Minecraft, which reads the sky light at the
     * position.
     */
    public boolean canSeeSky(BlockPos pos) { return getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY(); }

    /** Chunks are made on demand, so every position in the build height counts as loaded. */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }

    /**
     * Always true here, because chunks are made on demand, while Minecraft asks its chunk source.
     */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    // ---- chunks ------------------------------------------------------------------------------

    /** The chunk at these chunk coordinates, made (and ChunkEvent.Load posted) the first time it is asked for. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
        }
        return chunk;
    }

    public LevelChunk getChunk(BlockPos pos) { return getChunkAt(pos); }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** The chunk if it has been made, else null (nothing is made). */
    public @Nullable LevelChunk getChunkIfExists(int chunkX, int chunkZ) { return chunks.get(ChunkPos.pack(chunkX, chunkZ)); }

    public List<LevelChunk> loadedChunks() { return List.copyOf(chunks.values()); }

    // ---- entities ----------------------------------------------------------------------------

    /** Adds the entity to this level (posting EntityJoinLevelEvent; cancelled keeps it out); false if it was already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        if (entity.level() != this) entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        if (!isOutsideBuildHeight(entity.blockPosition())) getChunkAt(entity.blockPosition()); // an entity's chunk is loaded
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Forgets the entity (removed entities are also dropped as soon as they are seen). */
    public void removeEntityFromLevel(Entity entity) { entities.remove(entity.getId(), entity); }

    /** Every entity still in this level, in the order they came. */
    public List<Entity> getAllEntities() {
        List<Entity> live = new ArrayList<>(entities.size());
        for (Iterator<Entity> it = entities.values().iterator(); it.hasNext(); ) {
            Entity entity = it.next();
            if (entity.isRemoved()) it.remove(); else live.add(entity);
        }
        return live;
    }

    public @Nullable Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public @Nullable Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) if (entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public @Nullable Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, entity -> true); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities())
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, entity -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (!type.isInstance(entity) || !entity.getBoundingBox().intersects(box)) continue;
            T typed = type.cast(entity);
            if (filter.test(typed)) found.add(typed);
        }
        return found;
    }

    /** Whether the box holds no solid block (entities don't collide here). */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Each block that blocks motion counts as a full cube here, unlike Minecraft, which tests
        // the block's collision shape.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (getBlockState(cursor.set(x, y, z)).blocksMotion()) return false;
        return true;
    }

    public boolean noCollision(AABB box) { return noCollision(null, box); }

    public boolean mayInteract(Entity entity, BlockPos pos) { return true; }

    // ---- rays ----------------------------------------------------------------------------------

    /** Walks the segment in small steps and stops in the first block that isn't air (or isn't a fluid, for Fluid.NONE); every block counts as a full cube. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        BlockPos last = BlockPos.containing(from);
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            BlockState state = getBlockState(pos);
            boolean fluid = !state.getFluidState().isEmpty();
            boolean hits = !state.isAir() && (!fluid || context.fluid() != ClipContext.Fluid.NONE)
                    && (context.block() != ClipContext.Block.COLLIDER || state.blocksMotion() || fluid);
            if (hits) {
                Direction face = i == 0 ? nearest(-delta.x, -delta.y, -delta.z) : faceBetween(pos, last, delta);
                return new BlockHitResult(point, face, pos, i == 0);
            }
            last = pos;
        }
        Direction face = nearest(-delta.x, -delta.y, -delta.z);
        return BlockHitResult.miss(to, face, BlockPos.containing(to));
    }

    private static Direction nearest(double x, double y, double z) {
        Direction best = Direction.NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : Direction.values()) {
            double dot = x * direction.getStepX() + y * direction.getStepY() + z * direction.getStepZ();
            if (dot > bestDot) { bestDot = dot; best = direction; }
        }
        return best;
    }

    private static Direction faceBetween(BlockPos hit, BlockPos previous, Vec3 delta) {
        int dx = previous.getX() - hit.getX(), dy = previous.getY() - hit.getY(), dz = previous.getZ() - hit.getZ();
        if (dx != 0 || dy != 0 || dz != 0) return nearest(dx, dy, dz);
        return nearest(-delta.x, -delta.y, -delta.z);
    }

    // ---- effects (no-ops: nothing is drawn or heard here) --------------------------------------

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {}
    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {}
    public void playSound(@Nullable Entity source, Vec3 pos, SoundEvent sound, SoundSource category, float volume, float pitch) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {}
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {}
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void gameEvent(GameEvent event, BlockPos pos, GameEvent.Context context) {}
    public void gameEvent(@Nullable Entity entity, GameEvent event, BlockPos pos) {}
    public void levelEvent(int type, BlockPos pos, int data) {}
    public void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {}
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.identifier() + "]"; }
}
