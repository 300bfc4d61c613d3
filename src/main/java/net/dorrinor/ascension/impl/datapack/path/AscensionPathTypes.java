/*
 * Creates a deferred register for path types in the "ascension" namespace and queues the single
 * SimplePathType entry. Entries become registry objects only after register(bus) attaches the
 * register to an event bus.
 */
package net.dorrinor.ascension.impl.datapack.path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.path.PathType;

/**
 * Registers path types under "ascension": "ascension:simple".
 */
public class AscensionPathTypes {

    public static final DeferredRegister<PathType> PATH_TYPES = DeferredRegister.create(TypeRegistries.PATH_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<PathType, PathType> SIMPLE_PATH_TYPE = PATH_TYPES.register("simple", SimplePathType::new);

    /**
     * Call this once during mod construction with the mod event bus. Until then, SIMPLE_PATH_TYPE
     * has no bound value.
     */
    public static void register(IEventBus bus) {
        PATH_TYPES.register(bus);
    }
}
