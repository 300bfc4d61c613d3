/*
 * Mod entry point that the loader builds with the mod event bus and the mod container. The
 * constructor hands the bus to each deferred register (sounds, attachments, data sources, blocks,
 * fluids, the datapack type registries, items, components, herbs, entities and more). Those
 * registers only record entries at this point and fill in when the bus later fires its registry
 * events. It then registers the server config with the container and adds a command listener on
 * the game bus. The static prefix helper builds every "ascension" id used by the capabilities,
 * registries and data maps.
 */
package net.dorrinor.ascension;

import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.common.blocks.ModBlocks;
import net.dorrinor.ascension.common.blocks.entity.AscBlockEntities;
import net.dorrinor.ascension.common.command.AscensionCommand;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.common.entities.AscEntities;
import net.dorrinor.ascension.common.fluids.AscFluidTypes;
import net.dorrinor.ascension.common.gui.menus.AscMenuTypes;
import net.dorrinor.ascension.common.herbs.ModHerbs;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.common.sounds.AscSounds;
import net.dorrinor.ascension.configuration.mob_traits.traits.AscensionTraitTypes;
import net.dorrinor.ascension.impl.core.entity.LivingEntityData;
import net.dorrinor.ascension.impl.core.skill.castable.SkillActions;
import net.dorrinor.ascension.impl.datapack.alchemy.AlchemyMaterialProviders;
import net.dorrinor.ascension.impl.datapack.bloodline.AscensionBloodlineTypes;
import net.dorrinor.ascension.impl.datapack.golden_core.AscensionGoldenCoreTypes;
import net.dorrinor.ascension.impl.datapack.path.AscensionPathTypes;
import net.dorrinor.ascension.impl.datapack.physique.AscensionPhysiqueTypes;
import net.dorrinor.ascension.impl.datapack.progression.AscensionProgressActionTypes;
import net.dorrinor.ascension.impl.datapack.requirement.AscensionRequirementTypes;
import net.dorrinor.ascension.impl.datapack.skill.AscensionSkillTypes;
import net.dorrinor.ascension.impl.datapack.technique.AscensionTechniqueTypes;
import net.dorrinor.ascension.impl.datapack.tribulation.AscensionTribulationResolutionActionTypes;
import net.dorrinor.ascension.impl.datapack.tribulation.AscensionTribulationTypes;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.impl.resource.stamina.StaminaService;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: registers every deferred register of the mod on the mod event bus, the
 * server config and the command tree.
 */
@Mod("ascension")
public class AscensionCraft {
    /**
     * One shared logger named after the mod id, reachable from any class.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("ascension");

    /**
     * Runs once when the mod is constructed, before any registry event fires, so every register
     * must be attached here or its entries never appear.
     */
    public AscensionCraft(IEventBus modEventBus, ModContainer modContainer) {
        AscSounds.register(modEventBus);
        CoreAttachments.register(modEventBus);
        CoreDataSources.register(modEventBus);
        ModBlocks.register(modEventBus);
        AscFluidTypes.register(modEventBus);
        AscensionResourceTypes.register(modEventBus);
        AscensionTribulationResolutionActionTypes.register(modEventBus);
        AscensionTribulationTypes.register(modEventBus);
        AscensionProgressActionTypes.register(modEventBus);
        AscensionGoldenCoreTypes.register(modEventBus);
        AscensionTechniqueTypes.register(modEventBus);
        AscensionPhysiqueTypes.register(modEventBus);
        AscensionPathTypes.register(modEventBus);
        AscensionBloodlineTypes.register(modEventBus);
        AscensionRequirementTypes.register(modEventBus);
        AscensionSkillTypes.register(modEventBus);
        SkillActions.register(modEventBus);
        AscensionAttachments.register(modEventBus);
        AscBlockEntities.register(modEventBus);
        AscMenuTypes.register(modEventBus);
        AlchemyMaterialProviders.register(modEventBus);
        ModItems.register(modEventBus);
        AscensionComponents.register(modEventBus);
        ModHerbs.register(modEventBus);
        AscensionTraitTypes.register(modEventBus);
        AscEntities.register(modEventBus);
        // This register is held as a field on LivingEntityData instead of behind a register
        // method, so it is attached directly.
        LivingEntityData.STATS.register(modEventBus);
        StaminaService.register(modEventBus);
        // Referencing Config here loads that class, which builds the server spec from both
        // sections before it is registered with the container as a server config.
        Config.register(modContainer);
        // Commands go on the game bus (NeoForge.EVENT_BUS), not the mod bus, because
        // RegisterCommandsEvent is fired there; the dispatcher of each firing is handed to
        // AscensionCommand.register.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> AscensionCommand.register(event.getDispatcher()));
    }

    /** An id in the "ascension" namespace. */
    public static Identifier prefix(String path) {
        // For example, prefix("entity_data") yields the id ascension:entity_data.
        return Identifier.fromNamespaceAndPath("ascension", path);
    }
}
