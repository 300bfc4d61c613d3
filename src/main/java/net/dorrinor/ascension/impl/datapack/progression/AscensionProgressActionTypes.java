/*
 * Holds two deferred registers in the "ascension" namespace, one for progress action types and one
 * for condition types. Four action types are queued: stat grants and path-bonus grants, each with
 * a variant that uses purity. The one condition type wraps RealmCondition's codec in a CodecType.
 * register(bus) must attach both registers, since an entry in a register left unattached is never
 * created.
 */
package net.dorrinor.ascension.impl.datapack.progression;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionCondition;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.impl.core.progression.RealmCondition;
import net.dorrinor.ascension.impl.datapack.progression.action.GivePathBonusesActionType;
import net.dorrinor.ascension.impl.datapack.progression.action.GivePathBonusesUsingPurityActionType;
import net.dorrinor.ascension.impl.datapack.progression.action.GiveStatsActionType;
import net.dorrinor.ascension.impl.datapack.progression.action.GiveStatsUsingPurityActionType;

/**
 * Registers the progress action types and progress action condition types under "ascension".
 */
public class AscensionProgressActionTypes {

    public static final DeferredRegister<ProgressActionType> PROGRESS_ACTION_TYPES =
            DeferredRegister.create(TypeRegistries.PROGRESS_ACTION_TYPE_REGISTRY, "ascension");
    /**
     * Condition types need no subclass of their own, because a CodecType simply carries a codec,
     * as the realm entry below shows.
     */
    public static final DeferredRegister<CodecType<ProgressActionCondition>> CONDITION_TYPES =
            DeferredRegister.create(TypeRegistries.PROGRESS_ACTION_CONDITION_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<ProgressActionType, ProgressActionType> GIVE_STATS_ACTION =
            PROGRESS_ACTION_TYPES.register("give_stats", GiveStatsActionType::new);
    public static final DeferredHolder<ProgressActionType, ProgressActionType> GIVE_STATS_USING_PURITY_TYPE =
            PROGRESS_ACTION_TYPES.register("give_stats_using_purity", GiveStatsUsingPurityActionType::new);
    public static final DeferredHolder<ProgressActionType, ProgressActionType> GIVE_PATH_BONUSES_TYPE =
            PROGRESS_ACTION_TYPES.register("give_path_bonuses", GivePathBonusesActionType::new);
    public static final DeferredHolder<ProgressActionType, ProgressActionType> GIVE_PATH_BONUSES_USING_PURITY_TYPE =
            PROGRESS_ACTION_TYPES.register("give_path_bonuses_using_purity", GivePathBonusesUsingPurityActionType::new);

    /**
     * Passes on the step into (UP) or out of (DOWN) one realm of a path.
     */
    public static final DeferredHolder<CodecType<ProgressActionCondition>, CodecType<ProgressActionCondition>> REALM_CONDITION =
            CONDITION_TYPES.register("realm", () -> new CodecType<>(RealmCondition.CODEC));

    /**
     * Both registers are attached in one call, so actions and conditions become available
     * together. Dropping either line would leave that register's holders unbound.
     */
    public static void register(IEventBus bus) {
        PROGRESS_ACTION_TYPES.register(bus);
        CONDITION_TYPES.register(bus);
    }
}
