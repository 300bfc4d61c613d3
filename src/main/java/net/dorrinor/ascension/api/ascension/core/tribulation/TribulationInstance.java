package net.dorrinor.ascension.api.ascension.core.tribulation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationResolutionActionType;

import org.jspecify.annotations.Nullable;

//region TribulationInstance

/**
 * A tribulation running in a dimension.
 *
 * <p>The instance holds the run-state that is stored: id,
 * tribulation id, its state data, its position, its target,
 * on-success and on-failure actions, its state and its age.
 * The {@link Tribulation} supplies all its behaviour.</p>
 *
 * <p>The age value counts the ticks the instance has been
 * alive, and only increases.</p>
 *
 * @param <T> the tribulation's state record type
 */
public final class TribulationInstance<T extends TribulationData> {
    //region State
    /**
     * The lifecycle state of an instance.
     */
    public enum State implements StringRepresentable {
        /**
         * The serialized names are stored under "state", so renaming them breaks saved instances.
         */
        ACTIVE("active"),
        SUCCEEDED("succeeded"),
        FAILED("failed");

        public static final Codec<State> CODEC = StringRepresentable.fromEnum(State::values);
        private final String name;

        State(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }
    //endregion

    private static final Codec<List<TribulationResolutionAction>> ACTIONS_CODEC =
            TribulationResolutionActionType.CODEC.listOf();

    /**
     * The instance's unique id.
     */
    private final UUID id;

    /**
     * The registry id for this tribulation.
     */
    private final Identifier tribulationId;

    /**
     * The tribulation in question.
     */
    private final Tribulation<T> tribulation;

    /**
     * The tribulation's state data.
     */
    private final T data;

    // Position
    private ResourceKey<Level> dimension;
    /**
     * blockPosition and chunkPos are derived from this field. Change it only through moveTo so
     * they stay consistent.
     */
    private Vec3 position;

    /**
     * The entity this instance targets, when it has one.
     */
    private final @Nullable TribulationTarget target;

    /**
     * Actions for when the instance succeeds.
     */
    private final List<TribulationResolutionAction> onSuccess;

    /**
     * Actions for when the instance fails.
     */
    private final List<TribulationResolutionAction> onFailure;

    /**
     * The instance's lifecycle state.
     */
    private State state;

    /**
     * Counts every tick this tribulation has lived.
     */
    private long age;

    // Cached data - derived from position, recalculated when
    // position changes.
    private BlockPos blockPosition;
    private ChunkPos chunkPos;

    /**
     * Whether the instance is queued for removal.
     */
    private boolean queuedForRemoval;

    /**
     * Runtime-only flags.
     */
    private boolean discarded;
    /**
     * Starts true so a new or freshly loaded instance sends its position on the first sync. Moves
     * before that sync therefore record no old dimension or chunk.
     */
    private boolean positionDirty = true;
    /**
     * Changing the object returned by getData does not set this flag. Callers must call
     * markDataDirty for the change to sync.
     */
    private boolean dataDirty;

    /**
     * Dimension before the first move after a sync.
     */
    private @Nullable ResourceKey<Level> oldDimension;

    /**
     * Chunk before the first move after a sync.
     */
    private @Nullable ChunkPos oldChunk;

    /**
     * Create a new tribulation instance.
     * @param id The unique ID for this instance.
     * @param tribulationId The registry ID pointing to this tribulation.
     * @param tribulation The tribulation in question.
     * @param dimension The dimension it is in.
     * @param position The position.
     * @param target (Optional) The target / entity.
     * @param onSuccess The tribulation's success actions.
     * @param onFailure The tribulation's failure actions.
     * @param state The lifecycle state.
     * @param age The age.
     * @param data The tribulation's state data.
     */
    TribulationInstance(UUID id, Identifier tribulationId, Tribulation<T> tribulation, ResourceKey<Level> dimension,
                        Vec3 position, @Nullable TribulationTarget target,
                        List<TribulationResolutionAction> onSuccess, List<TribulationResolutionAction> onFailure,
                        State state, long age, T data) {
        this.id = id;
        this.tribulationId = tribulationId;
        this.tribulation = tribulation;
        this.dimension = dimension;
        this.position = position;
        this.target = target;
        // List.copyOf gives unmodifiable copies. The getters cannot be used to change the actions,
        // later edits to the caller's lists do not show here, and a null element throws.
        this.onSuccess = List.copyOf(onSuccess);
        this.onFailure = List.copyOf(onFailure);
        this.state = state;
        this.age = age;
        this.data = data;
        // Computed here as well as in moveTo, so the cached values match position from
        // construction onward.
        this.blockPosition = BlockPos.containing(position);
        this.chunkPos = ChunkPos.containing(this.blockPosition);
    }

    /**
     * Creates a new active instance of a tribulation with fresh state data.
     * @param id The tribulation's unique instance ID.
     * @param tribulationId The registry ID pointing to this tribulation.
     * @param tribulation The tribulation in question.
     * @param dimension The dimension it is in.
     * @param position The position.
     * @param target (Optional) The target.
     * @param onSuccess The tribulation's success actions.
     * @param onFailure The tribulation's failure actions.
     * @return A new instance.
     */
    static <T extends TribulationData> TribulationInstance<T> create(UUID id, Identifier tribulationId, Tribulation<T> tribulation,
                                                                     ResourceKey<Level> dimension, Vec3 position, @Nullable TribulationTarget target,
                                                                     List<TribulationResolutionAction> onSuccess, List<TribulationResolutionAction> onFailure) {
        // A new instance always starts ACTIVE, with age 0 and blank data from the tribulation.
        return new TribulationInstance<>(id, tribulationId, tribulation, dimension, position, target, onSuccess, onFailure, State.ACTIVE, 0, tribulation.newData());
    }

    //region Getters
    /**
     * @return the instance's unique id.
     */
    public UUID getId() {
        return id;
    }

    /**
     * @return the tribulation id.
     *
     * <p>This is the registry key the instance loads its
     * tribulation from.</p>
     */
    public Identifier getTribulationId() {
        return tribulationId;
    }

    /**
     * @return the tribulation.
     */
    public Tribulation<T> getTribulation() {
        return tribulation;
    }

    /**
     * @return the tribulation state data, live and mutable.
     */
    public T getData() {
        // This is the live object, not a copy. See markDataDirty.
        return data;
    }

    //region Position
    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return blockPosition;
    }

    /**
     * @return the chunk containing this instance's position.
     */
    public ChunkPos getChunkPos() {
        return chunkPos;
    }
    //endregion

    //region Target / Actions

    /**
     * @return the instance's target, or {@code null} when untargeted.
     */
    public @Nullable TribulationTarget getTarget() {
        return target;
    }

    /**
     * @return The success resolution actions.
     */
    public List<TribulationResolutionAction> getSuccessActions() {
        return this.onSuccess;
    }

    /**
     * @return The failure resolution actions.
     */
    public List<TribulationResolutionAction> getFailureActions() {
        return this.onFailure;
    }
    //endregion

    //region State
    /**
     * @return the state for this tribulation.
     */
    public State getState() {
        return this.state;
    }

    /**
     * @return how many ticks this instance has lived.
     */
    public long getAge() {
        return this.age;
    }

    /**
     * @return {@code true} when the instance carries a target.
     */
    public boolean hasTarget() {
        return this.target != null;
    }

    /**
     * @param entity the id to test
     * @return {@code true} when {@code entity} is this instance's target.
     */
    public boolean isTargeting(UUID entity) {
        return this.target != null && this.target.getEntityId().equals(entity);
    }

    /**
     * @return the instance's target entity, or {@code null} when there is none.
     */
    public @Nullable LivingEntity getTargetEntity() {
        return this.target == null ? null : this.target.getEntity();
    }

    /**
     * @return {@code true} when the instance is still active.
     */
    public boolean isActive() {
        return this.state == State.ACTIVE;
    }

    /**
     * @return {@code true} once the instance has succeeded or failed.
     */
    public boolean isFinished() {
        return this.state != State.ACTIVE;
    }

    /**
     * Mark the instance as succeeded.
     */
    public void succeed() {
        this.finish(State.SUCCEEDED, TribulationOutcome.SUCCESS);
    }

    /**
     * Mark the instance as failed.
     */
    public void fail() {
        this.finish(State.FAILED, TribulationOutcome.FAILURE);
    }

    /**
     * Move the instance to a terminal state - only the first call
     * counts, so a finished instance cannot change its outcome.
     *
     * @param newState      SUCCEEDED or FAILED.
     * @param outcome       FAILURE or SUCCESS.
     */
    private void finish(State newState, TribulationOutcome outcome) {
        if (this.isFinished()) return;
        this.state = newState;
        // The state is set before the callback runs, so onFinished sees the final state and
        // outcome. A succeed or fail called from inside onFinished is ignored.
        this.tribulation.onFinished(this, outcome);
    }

    /**
     * Get the current outcome.
     * @return The outcome, or {@code null} while active.
     */
    public @Nullable TribulationOutcome getOutcome() {
        return switch (this.state) {
            case ACTIVE -> null;
            case SUCCEEDED -> TribulationOutcome.SUCCESS;
            case FAILED -> TribulationOutcome.FAILURE;
        };
    }
    //endregion

    /**
     * Move the instance, rebuilding its cached derived values and
     * marking its position dirty for sync.
     *
     * @param newDimension the instance's new dimension
     * @param newPosition  the instance's new position
     */
    public void moveTo(ResourceKey<Level> newDimension, Vec3 newPosition) {
        // A move to the same place is a no-op and does not mark the position dirty.
        if (this.dimension.equals(newDimension) && this.position.equals(newPosition)) {
            return;
        }
        // Only the first move after a sync records the old location, so later moves keep the
        // location as it was at the last sync. markSynced does not reset these values.
        if (!this.positionDirty) { // record the location before the first move since the last sync
            this.oldDimension = this.dimension;
            this.oldChunk = this.chunkPos;
        }
        this.positionDirty = true;
        this.dimension = newDimension;
        this.position = newPosition;
        var newBlockPosition = BlockPos.containing(newPosition);
        // Inside the same block, the cached block and chunk are still correct, but the new
        // position and dimension are kept.
        if (newBlockPosition.equals(this.blockPosition)) {
            return;
        }
        this.blockPosition = newBlockPosition;
        // The chunk is recomputed only when the section coordinates change. For example, block x
        // 17 is section 1 and block x -1 is section -1, because the shift rounds toward negative
        // infinity.
        if (this.chunkPos.x() != SectionPos.blockToSectionCoord(this.blockPosition.getX())
                || this.chunkPos.z() != SectionPos.blockToSectionCoord(this.blockPosition.getZ())) {
            this.chunkPos = ChunkPos.containing(this.blockPosition);
        }
    }
    //endregion

    /**
     * Cast helper - returns this instance cast to tribulation data
     * type {@code E}, when the instance's tribulation is an instance
     * of {@code tribulationClass}.
     *
     * @param tribulationClass the tribulation class to test against
     * @return the typed instance, or {@code null} when the casting fails.
     */
    @SuppressWarnings("unchecked")
    public <E extends TribulationData, R extends Tribulation<E>> @Nullable TribulationInstance<E> as(Class<R> tribulationClass) {
        // Only the tribulation's class is checked at run time. E is taken from the caller, so if
        // it does not match the data type of the tribulation class, a ClassCastException appears
        // later where the data is used.
        return tribulationClass.isInstance(this.tribulation) ? (TribulationInstance<E>) this : null;
    }

    /**
     * Flag the instance's data as changed so it is synced.
     */
    public void markDataDirty() {
        this.dataDirty = true;
    }

    // ---- TribulationSystem access -------------------------------------------
    void start(ServerLevel level) {
        this.tribulation.onStart(this, level);
    }

    void tick(ServerLevel level) {
        this.tribulation.tick(this, level);
    }

    void onTargetDeath() {
        this.tribulation.onTargetDeath(this);
    }

    /**
     * Encode the current state data to bytes for sync.
     *
     * @param registry access for resolving encoding
     * @return the buffer
     */
    public ByteBuf encodeData(RegistryAccess registry) {
        return TribulationSyncHelper.encode(this.tribulation, this.data, registry);
    }

    void incrementAge() {
        this.age++;
    }

    /**
     * Does nothing for an untargeted instance.
     */
    void setTargetEntity(@Nullable LivingEntity entity) {
        if (this.target != null) {
            this.target.setEntity(entity);
        }
    }

    boolean isQueuedForRemoval() {
        return this.queuedForRemoval;
    }

    void setQueuedForRemoval(boolean queuedForRemoval) {
        this.queuedForRemoval = queuedForRemoval;
    }

    boolean isDiscarded() {
        return this.discarded;
    }

    void markDiscarded() {
        this.discarded = true;
    }

    // ---- Dirty flags -------------------------------------------------------
    /**
     * @return {@code true} when either dirty flag is set.
     */
    boolean isDirty() {
        return this.positionDirty || this.dataDirty;
    }

    /**
     * @return {@code true} when the position should send.
     */
    boolean isPositionDirty() {
        return this.positionDirty;
    }

    /**
     * @return {@code true} when the state data should send.
     */
    boolean isDataDirty() {
        return this.dataDirty;
    }

    /**
     * Clear both dirty flags after their syncs are built.
     */
    void markSynced() {
        // Both flags are cleared together, even when only one of them was set.
        this.positionDirty = false;
        this.dataDirty = false;
    }

    /**
     * @return the dimension recorded before the first move following
     * a sync, or {@code null} when the instance has not been moved that way.
     */
    @Nullable ResourceKey<Level> getOldDimension() {
        return this.oldDimension;
    }

    /**
     * @return the chunk recorded with {@link #getOldDimension()}.
     */
    @Nullable ChunkPos getOldChunk() {
        return this.oldChunk;
    }

    // ---- Serialization ------------------------------------------------------
    /**
     * Encode the instance to a dynamic-ops value for storage. The
     * state data is encoded with the tribulation type's
     * {@link TribulationType#dataCodec() data codec}.
     *
     * @param ops the ops to encode through
     * @return the encoded value
     */
    <V> DataResult<V> encode(DynamicOps<V> ops) {
        var map = ops.mapBuilder();
        map.add("id", UUIDUtil.CODEC.encodeStart(ops, this.id));
        map.add("tribulation", Identifier.CODEC.encodeStart(ops, this.tribulationId));
        // This must be the same codec decodeTyped reads "data" with, or saved data will not load.
        map.add("data", this.tribulation.getType().dataCodec().encodeStart(ops, this.data));
        map.add("dimension", Level.RESOURCE_KEY_CODEC.encodeStart(ops, this.dimension));
        map.add("pos", Vec3.CODEC.encodeStart(ops, this.position));
        // The key is left out when there is no target. Decoding reads a missing "target" as no
        // target.
        if (this.target != null) {
            map.add("target", TribulationTarget.CODEC.encodeStart(ops, this.target));
        }
        map.add("on_success", ACTIONS_CODEC.encodeStart(ops, this.onSuccess));
        map.add("on_failure", ACTIONS_CODEC.encodeStart(ops, this.onFailure));
        map.add("state", State.CODEC.encodeStart(ops, this.state));
        map.add("age", ops.createLong(this.age));
        // If any field failed to encode, the built result carries that error.
        return map.build(ops.empty());
    }

    static <V> DataResult<TribulationInstance<?>> decode(Dynamic<V> input, Registry<Tribulation<?>> types,
                                                         RegistryAccess registry) {
        var id = input.get("id").read(UUIDUtil.CODEC);
        var tribulationId = input.get("tribulation").read(Identifier.CODEC);
        // These two are checked first because the tribulation they resolve supplies the codec for
        // "data".
        if (id.isError() || tribulationId.isError()) {
            return DataResult.error(() -> "invalid tribulation id");
        }
        // An id that is not in the given registry fails the load rather than yielding a partial
        // instance.
        var tribulation = types.getOptional(tribulationId.getOrThrow());
        if (tribulation.isEmpty()) {
            return DataResult.error(() -> "unknown tribulation " + tribulationId.getOrThrow());
        }
        // map(i -> i) only widens TribulationInstance<T> to TribulationInstance<?>.
        return decodeTyped(input, id.getOrThrow(), tribulationId.getOrThrow(), tribulation.get(), registry).map(i -> i);
    }

    private static <V, T extends TribulationData> DataResult<TribulationInstance<T>> decodeTyped(Dynamic<V> input, UUID id,
                                                                                                 Identifier tribulationId,
                                                                                                 Tribulation<T> tribulation,
                                                                                                 RegistryAccess registry) {
        var data = input.get("data").read(tribulation.getType().dataCodec());
        var dimension = input.get("dimension").read(Level.RESOURCE_KEY_CODEC);
        var position = input.get("pos").read(Vec3.CODEC);
        // A missing key gives an empty Optional, which means no target. A key that is present but
        // invalid is caught as an error below.
        var target = input.get("target").result().map(d -> d.read(TribulationTarget.CODEC));
        var onSuccess = input.get("on_success").read(ACTIONS_CODEC);
        var onFailure = input.get("on_failure").read(ACTIONS_CODEC);
        var state = input.get("state").read(State.CODEC);
        // Any single bad field rejects the whole instance, and the error message does not say
        // which field it was.
        if (data.isError() || dimension.isError() || position.isError() || onSuccess.isError()
                || onFailure.isError() || state.isError() || (target.isPresent() && target.get().isError())) {
            return DataResult.error(() -> "failed to load tribulation " + tribulationId);
        }

        // Validation runs after every field has decoded and before construction, so only the
        // returned data reaches the instance.
        var validated = tribulation.validateLoadedData(data.getOrThrow(), registry);
        if (validated == null) {
            return DataResult.error(() -> "tribulation data rejected for " + tribulationId);
        }

        return DataResult.success(new TribulationInstance<>(id, tribulationId, tribulation, dimension.getOrThrow(),
                position.getOrThrow(), target.map(DataResult::getOrThrow).orElse(null), onSuccess.getOrThrow(),
                onFailure.getOrThrow(), state.getOrThrow(), input.get("age").asLong(0), validated));
    }
}
//endregion
