/*
 * Queues every skill type in a deferred register for the "ascension" namespace, mapping each id to
 * the SkillType whose codec decodes that kind of skill. The two passive ids share PassiveSkillType
 * and differ only in the boolean passed to its constructor, which sets the default for
 * "toggleable". No entry exists until register(bus) attaches the register.
 */
package net.dorrinor.ascension.impl.datapack.skill;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.impl.datapack.skill.active.ActiveSkillType;
import net.dorrinor.ascension.impl.datapack.skill.concealment.ConcealmentSkillType;
import net.dorrinor.ascension.impl.datapack.skill.cultivation.AbsorptionCultivationSkillType;
import net.dorrinor.ascension.impl.datapack.skill.golden_core.GoldenCoreFormingSkillType;
import net.dorrinor.ascension.impl.datapack.skill.passive.PassiveSkillType;

/**
 * Registers the skill types under the "ascension" namespace, e.g. "ascension:active".
 */
public class AscensionSkillTypes {

    public static final DeferredRegister<SkillType> SKILL_TYPES =
            DeferredRegister.create(TypeRegistries.SKILL_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<SkillType, SkillType> GOLDEN_CORE_FORMING_SKILL_TYPE =
            SKILL_TYPES.register("golden_core_forming", GoldenCoreFormingSkillType::new);
    public static final DeferredHolder<SkillType, SkillType> CONCEALMENT_SKILL_TYPE =
            SKILL_TYPES.register("concealment", ConcealmentSkillType::new);
    public static final DeferredHolder<SkillType, SkillType> ABSORPTION_CULTIVATION_SKILL_TYPE =
            SKILL_TYPES.register("absorption_cultivation", AbsorptionCultivationSkillType::new);
    /**
     * With false, a passive skill whose JSON omits "toggleable" decodes as a plain PassiveSkill.
     * With true, as in the entry below, the same JSON decodes as a ToggleablePassiveSkill. Under
     * either id, an explicit "toggleable" value still wins over the default.
     */
    public static final DeferredHolder<SkillType, SkillType> PASSIVE_SKILL_TYPE =
            SKILL_TYPES.register("passive", () -> new PassiveSkillType(false));
    public static final DeferredHolder<SkillType, SkillType> TOGGLEABLE_PASSIVE_SKILL_TYPE =
            SKILL_TYPES.register("toggleable_passive", () -> new PassiveSkillType(true));
    public static final DeferredHolder<SkillType, SkillType> ACTIVE_SKILL_TYPE =
            SKILL_TYPES.register("active", ActiveSkillType::new);

    /**
     * Must be given the mod event bus before registries are built.
     */
    public static void register(IEventBus bus) {
        SKILL_TYPES.register(bus);
    }
}
