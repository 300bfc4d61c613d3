package net.dorrinor.ascension.api.ascension.core.tribulation;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.dorrinor.ascension.api.ascension.core.tribulation.client.TribulationRenderer;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

/**
 * The logic of a tribulation. The class owns behaviour and the
 * per-instance state record; {@code T} extends
 * {@link TribulationData}, which
 * <ul>
 *   <li>always carries a UUID,</li>
 *   <li>can represent itself as a tribulation type,</li>
 *   <li>and is persisted through {@link TribulationType#dataCodec()}.</li>
 * </ul>
 *
 * @param <T> the tribulation's state record type
 */
public interface Tribulation<T extends TribulationData> {
    /**
     * @return the type of this tribulation
     */
    TribulationType<T> getType();

    /**
     * A fresh blank state for a new instance.
     *
     * @return the initial state
     */
    T newData();

    /**
     * Called once as the instance begins ticking.
     *
     * @param instance the starting instance
     * @param level    the instance's level
     */
    default void onStart(TribulationInstance<T> instance, ServerLevel level) {
    }

    /**
     * Perform one server tick of work.
     *
     * @param instance the running instance
     * @param level    the instance's level
     */
    void tick(TribulationInstance<T> instance, ServerLevel level);

    /**
     * Called once when the instance finishes.
     *
     * @param instance the finished instance, holding its outcome state
     * @param outcome  how the instance finished
     */
    default void onFinished(TribulationInstance<T> instance, TribulationOutcome outcome) {
    }

    /**
     * Called when the targeted entity dies. Fails the instance by
     * default.
     *
     * @param instance the running instance
     */
    default void onTargetDeath(TribulationInstance<T> instance) {
        // fail() is ignored once the instance has finished, so a death after success or failure
        // leaves the outcome as it was.
        instance.fail();
    }

    /**
     * Called when this tribulation is added to an {@link OriginSource}.
     *
     * @param source The origin source.
     * @param data The tribulation's state data.
     */
    default void onAdded(OriginSource source, T data) {
    }

    /**
     * Called when this tribulation is removed from an {@link OriginSource}.
     *
     * @param source The origin source.
     * @param data The tribulation's state data.
     */
    default void onRemoved(OriginSource source, T data) {
    }


    /**
     * Validate data loaded from disk before it is given to an
     * instance. Return the data to load, a corrected replacement,
     * or {@code null} to reject it and skip the instance.
     *
     * <p>Returns the data unchanged by default.</p>
     *
     * @param data     the freshly decoded data
     * @param registry access, for resolving any registries the data references
     * @return        the resulting data, possibly corrected
     */
    default @Nullable T validateLoadedData(T data, RegistryAccess registry) {
        // If this returns null, decoding fails with "tribulation data rejected" and the instance
        // is not loaded. A non-null return replaces the decoded data entirely.
        return data;
    }

    /**
     * @return the client-side renderer for this tribulation
     */
    default TribulationRenderer<T> getRenderer() {
        return TribulationRenderer.none();
    }
}
