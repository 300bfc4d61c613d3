/*
 * Defines the hooks ClientRuntimeVisuals calls for one visual type. onSpawn, onUpdate (with the
 * previous and current state) and onRemove are called as states arrive, and render is called once
 * per live visual at each after-translucent stage.
 */
package net.dorrinor.ascension.client.visual.runtime;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.dorrinor.ascension.api.ascension.core.runtime.RuntimeVisualState;

/**
 * Client side of one kind of runtime visual, registered with ClientRuntimeVisuals by the visual's
 * type id.
 */
public interface RuntimeVisualController {

    void onSpawn(RuntimeVisualState state);

    void onUpdate(RuntimeVisualState previous, RuntimeVisualState current);

    void onRemove(RuntimeVisualState state);

    void render(RuntimeVisualState state, RenderLevelStageEvent.AfterTranslucentFeatures event);
}
