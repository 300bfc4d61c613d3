/*
 * Creates a custom registry of DataSource entries and fills it with the six core sources. The
 * registry object is built here, joins the game's registries when NewRegistryEvent fires on the
 * mod bus, and is filled by the deferred register that AscensionCraft attaches. A deferred
 * register adds entries in the order they are declared, so reordering the fields below changes the
 * order in which sources are saved, loaded and synced. That would break reading data written in
 * the old order.
 */
package net.dorrinor.ascension.api.ascension.core;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegistryBuilder;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineDataSource;
import net.dorrinor.ascension.api.ascension.core.golden_core.data_source.GoldenCoreDataSource;
import net.dorrinor.ascension.api.ascension.core.path.PathDataSource;
import net.dorrinor.ascension.api.ascension.core.physique.PhysiqueDataSource;
import net.dorrinor.ascension.api.ascension.core.skill.data_source.SkillDataSource;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueDataSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;

/**
 * The data sources every origin source carries. The registry order is the order they are saved,
 * loaded and synced in.
 */
@EventBusSubscriber(modid = "ascension")
public final class CoreDataSources {

    public static final ResourceKey<Registry<DataSource<?>>> DATA_SOURCE_KEY = ResourceKey.createRegistryKey(AscensionCraft.prefix("data_source"));
    /**
     * create only builds the registry object; it is unknown to the game until onNewRegistry passes
     * it to event.register.
     */
    public static final Registry<DataSource<?>> DATA_SOURCE_REGISTRY = new RegistryBuilder<>(DATA_SOURCE_KEY).create();

    /**
     * The register is tied to the registry object itself, not just its key, so entries land in
     * this exact registry.
     */
    public static final DeferredRegister<DataSource<?>> DATA_SOURCES = DeferredRegister.create(DATA_SOURCE_REGISTRY, "ascension");

    /**
     * Entry order starts here: golden core, skill, physique, bloodline, path, technique.
     */
    public static final DeferredHolder<DataSource<?>, GoldenCoreDataSource> GOLDEN_CORE_DATA_SOURCE = DATA_SOURCES.register("golden_core", GoldenCoreDataSource::new);
    public static final DeferredHolder<DataSource<?>, SkillDataSource> SKILL_DATA_SOURCE = DATA_SOURCES.register("skill", SkillDataSource::new);
    public static final DeferredHolder<DataSource<?>, PhysiqueDataSource> PHYSIQUE_DATA_SOURCE = DATA_SOURCES.register("physique", PhysiqueDataSource::new);
    public static final DeferredHolder<DataSource<?>, BloodlineDataSource> BLOODLINE_DATA_SOURCE = DATA_SOURCES.register("bloodline", BloodlineDataSource::new);
    public static final DeferredHolder<DataSource<?>, PathDataSource> PATH_DATA_SOURCE = DATA_SOURCES.register("path", PathDataSource::new);
    public static final DeferredHolder<DataSource<?>, TechniqueDataSource> TECHNIQUE_DATA_SOURCE = DATA_SOURCES.register("technique", TechniqueDataSource::new);

    private CoreDataSources() {}

    /**
     * NewRegistryEvent belongs on the mod bus, and the EventBusSubscriber annotation routes this
     * static method there.
     */
    @SubscribeEvent
    public static void onNewRegistry(NewRegistryEvent event) {
        event.register(DATA_SOURCE_REGISTRY);
    }

    /**
     * Called from the AscensionCraft constructor, before the registry events fire.
     */
    public static void register(IEventBus bus) {
        DATA_SOURCES.register(bus);
    }
}
