package net.dorrinor.ascension.api.ascension.core.tribulation.client;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationData;

/**
 * Base form of a tribulation renderer.
 * 
 * If extra tracking data is required, the implementation must define it in
 * its struct (i.e., data field) or must create a {@link java.util.WeakHashMap} that
 * is keyed by {@link ClientTribulation}.
 * 
 * @param <T> type of {@link TribulationData}.
 */
public interface TribulationRenderer<T extends TribulationData> {
    /**
     * Shared instance with every method left as a no-op. The unchecked cast in none() holds
     * because it never touches the data type.
     */
    TribulationRenderer<?> NONE = new TribulationRenderer<TribulationData>() {};

    /**
     * {@return a blank renderer implementation}
     * @param <T> type of {@link TribulationData}.
     */
    @SuppressWarnings("unchecked")
    static <T extends TribulationData> TribulationRenderer<T> none() {
        return (TribulationRenderer<T>) NONE;
    }

    /**
     * Executes the tribulation's logic every client tick while it is in the client's current dimension.
     * 
     * @param tribulation the tribulation that this renderer is tied to
     */
    default void clientTick(ClientTribulation<T> tribulation) {}

    /**
     * Renders the tribulation's assets.
     * 
     * @param tribulation the tribulation that this renderer is tied to
     * @param event the rendering event
     */
    default void render(ClientTribulation<T> tribulation, RenderLevelStageEvent event) {}

    /**
     * Clears the tribulation's renderer data when it gets removed and ready for garbage collection.
     * 
     * @param tribulation the tribulation that this renderer is tied to
     */
    default void onRemoved(ClientTribulation<T> tribulation) {}
}
