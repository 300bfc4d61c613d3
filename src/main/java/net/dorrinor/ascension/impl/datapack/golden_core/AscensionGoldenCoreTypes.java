/*
 * Registers golden core types under the ascension namespace in a DeferredRegister that holds one
 * entry, simple. register must be given the mod event bus so the entry exists once the registry
 * event fires.
 */
package net.dorrinor.ascension.impl.datapack.golden_core;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.golden_core.GoldenCoreType;

public class AscensionGoldenCoreTypes {

  public static final DeferredRegister<GoldenCoreType> GOLDEN_CORE_TYPES =
      DeferredRegister.create(TypeRegistries.GOLDEN_CORE_TYPE_REGISTRY, "ascension");

  public static final DeferredHolder<GoldenCoreType, GoldenCoreType> SIMPLE_GOLDEN_CORE_TYPE =
      GOLDEN_CORE_TYPES.register("simple", SimpleGoldenCoreType::new);

  public static void register(IEventBus bus) {
    GOLDEN_CORE_TYPES.register(bus);
  }

}
