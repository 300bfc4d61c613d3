/*
 * Builds one static registry per kind of datapack type and hands all of them to NeoForge when it
 * asks for new registries. Each field is created when the class is first loaded, so the registries
 * exist before register runs. Any class that reads a field, such as a codec built from
 * byNameCodec, forces that load. Types are then registered into these registries by id, and a
 * datapack entry names one of those ids in its "type" field to pick the codec that reads the rest
 * of the entry.
 */
package net.dorrinor.ascension.api.ascension.datapack;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegistryBuilder;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionCondition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillCondition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.datapack.bloodline.BloodlineType;
import net.dorrinor.ascension.api.ascension.datapack.golden_core.GoldenCoreType;
import net.dorrinor.ascension.api.ascension.datapack.path.PathType;
import net.dorrinor.ascension.api.ascension.datapack.physique.PhysiqueType;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.api.ascension.datapack.requirement.RequirementType;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationResolutionActionType;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;

/**
 * The static registries of the mod's datapack types: each datapack registry dispatches on the
 * "type" field through one of these.
 */
@EventBusSubscriber(modid = "ascension")
public final class TypeRegistries {

    /**
     * create infers each registry's element type from the field's declared type. The name becomes
     * the registry's id under the mod's namespace, so renaming one changes the key that every type
     * registration and datapack lookup must use.
     */
    public static final Registry<GoldenCoreType> GOLDEN_CORE_TYPE_REGISTRY = create("golden_core_type");
    public static final Registry<PathType> PATH_TYPE_REGISTRY = create("path_type");
    public static final Registry<TribulationType<?>> TRIBULATION_TYPE_REGISTRY = create("tribulation_type");
    public static final Registry<TribulationResolutionActionType> TRIBULATION_RESOLUTION_ACTION_TYPE_REGISTRY = create("tribulation_resolution_action_type");
    public static final Registry<ProgressActionType> PROGRESS_ACTION_TYPE_REGISTRY = create("progress_action_type");
    public static final Registry<CodecType<ProgressActionCondition>> PROGRESS_ACTION_CONDITION_TYPE_REGISTRY = create("progress_action_condition_type");
    public static final Registry<SkillType> SKILL_TYPE_REGISTRY = create("skill_type");
    public static final Registry<CodecType<SkillAction>> SKILL_ACTION_TYPE_REGISTRY = create("skill_action_type");
    public static final Registry<CodecType<SkillCondition>> SKILL_CONDITION_TYPE_REGISTRY = create("skill_condition_type");
    public static final Registry<TechniqueType> TECHNIQUE_TYPE_REGISTRY = create("technique_type");
    public static final Registry<BloodlineType> BLOODLINE_TYPE_REGISTRY = create("bloodline_type");
    public static final Registry<PhysiqueType> PHYSIQUE_TYPE_REGISTRY = create("physique_type");
    public static final Registry<RequirementType> REQUIREMENT_TYPE_REGISTRY = create("requirement_type");

    private TypeRegistries() {}

    /**
     * Builds the registry with default RegistryBuilder settings; it is not live until register
     * passes it to the NewRegistryEvent.
     */
    private static <T> Registry<T> create(String name) {
        return new RegistryBuilder<T>(ResourceKey.createRegistryKey(AscensionCraft.prefix(name))).create();
    }

    /**
     * Runs when NeoForge posts NewRegistryEvent and is found through the EventBusSubscriber
     * annotation. Every registry declared above must be handed to the event here; a field left out
     * would exist as an object but would never be registered with the game.
     */
    @SubscribeEvent
    public static void register(NewRegistryEvent event) {
        event.register(GOLDEN_CORE_TYPE_REGISTRY);
        event.register(PATH_TYPE_REGISTRY);
        event.register(TRIBULATION_TYPE_REGISTRY);
        event.register(TRIBULATION_RESOLUTION_ACTION_TYPE_REGISTRY);
        event.register(PROGRESS_ACTION_TYPE_REGISTRY);
        event.register(PROGRESS_ACTION_CONDITION_TYPE_REGISTRY);
        event.register(SKILL_TYPE_REGISTRY);
        event.register(SKILL_ACTION_TYPE_REGISTRY);
        event.register(SKILL_CONDITION_TYPE_REGISTRY);
        event.register(TECHNIQUE_TYPE_REGISTRY);
        event.register(BLOODLINE_TYPE_REGISTRY);
        event.register(PHYSIQUE_TYPE_REGISTRY);
        event.register(REQUIREMENT_TYPE_REGISTRY);
    }
}
