package net.dorrinor.ascension;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.dorrinor.ascension.common.sounds.AscSounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: registers every deferred register of the mod on the mod event bus, and the
 * server config.
 */
@Mod("ascension")
public class AscensionCraft {
    public static final Logger LOGGER = LoggerFactory.getLogger("ascension");

    public AscensionCraft(IEventBus modEventBus, ModContainer modContainer) {
        AscSounds.register(modEventBus);
        net.dorrinor.ascension.impl.datapack.technique.AscensionTechniqueTypes.register(modEventBus);
        net.dorrinor.ascension.impl.datapack.bloodline.AscensionBloodlineTypes.register(modEventBus);
        net.dorrinor.ascension.impl.datapack.physique.AscensionPhysiqueTypes.register(modEventBus);
        net.dorrinor.ascension.impl.resource.AscensionResourceTypes.register(modEventBus);
        net.dorrinor.ascension.impl.resource.stamina.StaminaService.register(modEventBus);
    }

    /** An id in the "ascension" namespace. */
    public static Identifier prefix(String path) {
        return Identifier.fromNamespaceAndPath("ascension", path);
    }
}
