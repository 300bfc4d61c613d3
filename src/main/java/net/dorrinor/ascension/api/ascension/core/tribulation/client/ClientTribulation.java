package net.dorrinor.ascension.api.ascension.core.tribulation.client;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.tribulation.Tribulation;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationData;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationSyncHelper;

import org.jspecify.annotations.Nullable;

/**
 * A client view of a tribulation.
 * 
 * @param <T> type of {@link TribulationData}.
 */
public final class ClientTribulation<T extends TribulationData> {
    private final UUID id;
    private final Identifier tribulationId;
    private final Tribulation<T> tribulation;
    private final ResourceKey<Level> dimension;
    private Vec3 position;
    private Vec3 previousPosition;
    private Vec3 lastTickPosition;
    private T data;

    private long age;

    /**
     * previousPosition starts equal to position, so interpolating before the first tick yields the
     * spawn position rather than a blend from the origin.
     */
    private ClientTribulation(UUID id, Identifier tribulationId, Tribulation<T> tribulation, ResourceKey<Level> dimension, Vec3 position, T data) {
        this.id = id;
        this.tribulationId = tribulationId;
        this.tribulation = tribulation;
        this.dimension = dimension;
        this.position = position;
        this.previousPosition = position;
        this.lastTickPosition = position;
        this.data = data;
    }

    /**
     * Returns null instead of throwing when the data cannot be decoded. The failure is logged at
     * debug level and the caller drops the packet.
     */
    static <T extends TribulationData> @Nullable ClientTribulation<T> create(UUID id, Identifier tribulationId, Tribulation<T> tribulation, ResourceKey<Level> dimension, Vec3 position, ByteBuf data, RegistryAccess registryAccess) {
        try {
            var decoded = TribulationSyncHelper.decode(tribulation, data, registryAccess);
            return new ClientTribulation<>(id, tribulationId, tribulation, dimension, position, decoded);
        } catch (Exception e) {
            AscensionCraft.LOGGER.debug("Failed to decode tribulation data for {}", tribulationId, e);
            return null;
        }
    }

    /**
     * {@return the instance ID of this tribulation}
     */
    public UUID getId() {
        return this.id;
    }

    /**
     * {@return the ID of the tribulation in the tribulation registry}
     */
    public Identifier getTribulationId() {
        return this.tribulationId;
    }

    /**
     * {@return the tribulation}
     */
    public Tribulation<T> getTribulation() {
        return this.tribulation;
    }

    /**
     * {@return the dimension where this tribulation is currently visible}
     */
    public ResourceKey<Level> getDimension() {
        return this.dimension;
    }

    /**
     * {@return the origin of the tribulation}
     */
    public Vec3 getPosition() {
        return this.position;
    }

    /**
     * {@return the previous origin of the tribulation}
     */
    public Vec3 getPreviousPosition() {
        return this.previousPosition;
    }

    /**
     * {@return the age of this tribulation in ticks, which starts from {@code 0}}
     */
    public long getAge() {
        return this.age;
    }

    /**
     * {@return the tribulation data}
     */
    public T getData() {
        return this.data;
    }

    /**
     * {@return the interpolated position of the tribulation}
     * 
     * @param partialTick the current partial tick
     */
    public Vec3 getPosition(float partialTick) {
        // Linear blend from the last tick's position to the current one. For example, previous
        // (0,0,0), current (2,0,0) and partialTick 0.25 give (0.5,0,0).
        return this.previousPosition.lerp(this.position, partialTick);
    }

    /**
     * A null position or null data leaves that part unchanged. If decoding fails, the old data is
     * kept while a new position is still applied.
     */
    void update(@Nullable Vec3 newPosition, @Nullable ByteBuf newData, RegistryAccess registryAccess) {
        if (newPosition != null)
            this.position = newPosition;

        if (newData == null)
            return;

        try {
            this.data = TribulationSyncHelper.decode(this.tribulation, newData, registryAccess);
        } catch (Exception e) {
            AscensionCraft.LOGGER.debug("Failed to decode tribulation data for {}", this.tribulationId, e);
        }
    }

    void tick() {
        // Saved before the renderer tick, so interpolation covers the move from the last tick to
        // any position received since. Age counts only the ticks this instance actually ran.
        this.previousPosition = this.lastTickPosition;
        this.lastTickPosition = this.position;
        this.age++;

        this.tribulation.getRenderer().clientTick(this);
    }

    void render(RenderLevelStageEvent event) {
        this.tribulation.getRenderer().render(this, event);
    }

    void onRemoved() {
        this.tribulation.getRenderer().onRemoved(this);
    }
}
