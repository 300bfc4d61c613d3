/*
 * Declares nine datapack registries through RegistryHelper and registers them all when NeoForge
 * asks for new datapack registries. Seven hold typed elements: each codec reads the element's
 * "type" id and finds a type in the matching TypeRegistries registry, and that type's codec
 * decodes the rest of the element. The two qi coating registries use one fixed codec with no
 * dispatch. The same codec is passed for files and for the network, so clients receive each
 * element in full. safeAccess gives callers a null-returning lookup against whichever
 * RegistryAccess they hold.
 */
package net.dorrinor.ascension.api.ascension.core;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCore;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.api.ascension.core.physique.Physique;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingDefinition;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingElement;
import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.api.ascension.core.tribulation.Tribulation;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.bloodline.BloodlineType;
import net.dorrinor.ascension.api.ascension.datapack.golden_core.GoldenCoreType;
import net.dorrinor.ascension.api.ascension.datapack.path.PathType;
import net.dorrinor.ascension.api.ascension.datapack.physique.PhysiqueType;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;
import net.dorrinor.zenithlib.registry.RegistryHelper;

import org.jspecify.annotations.Nullable;

/**
 * The mod's datapack registries, loaded from {@code data/<namespace>/ascension/<name>/*.json} and
 * synced to clients with the same codec. Each element dispatches on its "type" field.
 */
@EventBusSubscriber(modid = "ascension")
public final class CoreRegistries {

    /**
     * The dispatch codec is built inside a supplier, so TypeRegistries is read only when that
     * supplier is called, not when this field initialises.
     */
    public static final RegistryHelper.DataPackRegistry<Path<?>> PATH_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "path", () -> TypeRegistries.PATH_TYPE_REGISTRY.byNameCodec().dispatch(Path::getType, PathType::codec));
    public static final RegistryHelper.DataPackRegistry<GoldenCore<?>> GOLDEN_CORE_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "golden_core", () -> TypeRegistries.GOLDEN_CORE_TYPE_REGISTRY.byNameCodec().dispatch(GoldenCore::getType, GoldenCoreType::codec));
    public static final RegistryHelper.DataPackRegistry<Tribulation<?>> TRIBULATION_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "tribulation", () -> TypeRegistries.TRIBULATION_TYPE_REGISTRY.byNameCodec().dispatch(Tribulation::getType, TribulationType::codec));
    public static final RegistryHelper.DataPackRegistry<Skill<?>> SKILL_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "skill", () -> TypeRegistries.SKILL_TYPE_REGISTRY.byNameCodec().dispatch(Skill::getType, SkillType::codec));
    public static final RegistryHelper.DataPackRegistry<Technique<?>> TECHNIQUE_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "technique", () -> TypeRegistries.TECHNIQUE_TYPE_REGISTRY.byNameCodec().dispatch(Technique::getType, TechniqueType::codec));
    public static final RegistryHelper.DataPackRegistry<Bloodline<?>> BLOODLINE_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "bloodline", () -> TypeRegistries.BLOODLINE_TYPE_REGISTRY.byNameCodec().dispatch(Bloodline::getType, BloodlineType::codec));
    public static final RegistryHelper.DataPackRegistry<Physique<?>> PHYSIQUE_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "physique", () -> TypeRegistries.PHYSIQUE_TYPE_REGISTRY.byNameCodec().dispatch(Physique::getType, PhysiqueType::codec));
    /**
     * Qi coatings are not type-dispatched: every file decodes with the one QiCoatingDefinition
     * codec.
     */
    public static final RegistryHelper.DataPackRegistry<QiCoatingDefinition> QI_COATING_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "qi_coating", () -> QiCoatingDefinition.CODEC);
    public static final RegistryHelper.DataPackRegistry<QiCoatingElement> QI_COATING_ELEMENT_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "qi_coating_element", () -> QiCoatingElement.CODEC);

    private CoreRegistries() {}

    /**
     * The element of the registry under the id, or null when the id is null, the registry is absent
     * from this access, or nothing is registered under the id.
     */
    public static <T> @Nullable T safeAccess(RegistryHelper.DataPackRegistry<T> registry, @Nullable Identifier id, @Nullable RegistryAccess access) {
        // A null id or access short-circuits before any lookup.
        if (id == null || access == null) return null;
        // Any exception from the lookup also becomes null, so a caller cannot tell a failing
        // lookup from a missing entry.
        try {
            // The helper's get may return null, for example when the access does not contain this
            // registry; that case is checked on the next line.
            Registry<T> values = registry.get(access);
            // Registry.getValue returns null for an unregistered id; for example,
            // safeAccess(SKILL_REGISTRY, ascension:unknown, access) yields null rather than
            // throwing.
            return values == null ? null : values.getValue(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on the mod bus; every registry declared above must be listed here or its data folder is
     * never loaded.
     */
    @SubscribeEvent
    public static void register(DataPackRegistryEvent.NewRegistry event) {
        // Clients decode instances by id against their own registries, so each is synced in full.
        register(event, PATH_REGISTRY);
        register(event, GOLDEN_CORE_REGISTRY);
        register(event, TRIBULATION_REGISTRY);
        register(event, SKILL_REGISTRY);
        register(event, TECHNIQUE_REGISTRY);
        register(event, BLOODLINE_REGISTRY);
        register(event, PHYSIQUE_REGISTRY);
        register(event, QI_COATING_REGISTRY);
        register(event, QI_COATING_ELEMENT_REGISTRY);
    }

    /**
     * The first codec decodes datapack files, the second decodes the network copy; passing the
     * same one makes clients decode elements exactly as the server reads them.
     */
    private static <T> void register(DataPackRegistryEvent.NewRegistry event, RegistryHelper.DataPackRegistry<T> registry) {
        event.dataPackRegistry(registry.key(), registry.codec().get(), registry.codec().get());
    }
}
