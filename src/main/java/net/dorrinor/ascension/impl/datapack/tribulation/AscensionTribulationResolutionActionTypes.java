/*
 * Registers three tribulation resolution action types in a deferred register under the "ascension"
 * namespace. Each type is an anonymous TribulationResolutionActionType whose codec() returns the
 * MapCodec of one action class. The static holders are created when this class loads. The registry
 * only gets the entries once register(IEventBus) has attached the deferred register to an event
 * bus.
 */
package net.dorrinor.ascension.impl.datapack.tribulation;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationResolutionAction;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationResolutionActionType;
import net.dorrinor.ascension.impl.core.tribulation.action.ClearRealmProgressResolutionAction;
import net.dorrinor.ascension.impl.core.tribulation.action.EndBreakthroughResolutionAction;
import net.dorrinor.ascension.impl.core.tribulation.action.RealmChangeResolutionAction;

public class AscensionTribulationResolutionActionTypes {
    /**
     * The holders below are declared after this field, so it is initialised first by Java's
     * static-field order; moving it below them would make register() see a null register.
     */
    public static final DeferredRegister<TribulationResolutionActionType> RESOLUTION_ACTION_TYPES
            = DeferredRegister.create(TypeRegistries.TRIBULATION_RESOLUTION_ACTION_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<TribulationResolutionActionType, TribulationResolutionActionType> REALM_CHANGE
            = register("realm_change", () -> RealmChangeResolutionAction.CODEC);

    public static final DeferredHolder<TribulationResolutionActionType, TribulationResolutionActionType> END_BREAKTHROUGH
            = register("end_breakthrough", () -> EndBreakthroughResolutionAction.CODEC);

    public static final DeferredHolder<TribulationResolutionActionType, TribulationResolutionActionType> CLEAR_REALM_PROGRESS
            = register("clear_realm_progress", () -> ClearRealmProgressResolutionAction.CODEC);

    /**
     * The name becomes the path of the registry id, so "realm_change" is stored as
     * ascension:realm_change.
     */
    private static DeferredHolder<TribulationResolutionActionType, TribulationResolutionActionType> register(
            String name,
            Supplier<MapCodec<? extends TribulationResolutionAction>> codec
    ) {
        return RESOLUTION_ACTION_TYPES.register(name, () -> new TribulationResolutionActionType() {
            @Override
            public MapCodec<? extends TribulationResolutionAction> codec() {
                // The supplier is read on every call instead of once at registration, so an action
                // class's CODEC is only touched when a codec is first asked for.
                return codec.get();
            }
        });
    }

    public static void register(IEventBus eventBus) {
        RESOLUTION_ACTION_TYPES.register(eventBus);
    }
}
