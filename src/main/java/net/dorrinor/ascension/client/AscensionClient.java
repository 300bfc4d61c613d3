/*
 * Client-only event subscriber that wires the mod's client code into the game. Setup registers the
 * player animations and the default qi barrier visual. The renderer event maps each mod entity
 * type to its renderer, and the GUI layer event puts the qi coating wheel above the crosshair.
 * Each client tick advances the player animations and the wheel overlay. All methods are static
 * handlers the event bus finds through the annotation, and the private constructor keeps the class
 * from being instantiated.
 */
package net.dorrinor.ascension.client;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.animation.PlayerAnimations;
import net.dorrinor.ascension.client.gui.QiCoatingWheelOverlay;
import net.dorrinor.ascension.client.innerworld.InnerWorldGhostRenderer;
import net.dorrinor.ascension.client.renderer.npc.CultivatorNpcRenderer;
import net.dorrinor.ascension.client.renderer.rat.TreasureRatRenderer;
import net.dorrinor.ascension.client.renderer.weapons.ChakramRenderer;
import net.dorrinor.ascension.client.renderer.weapons.ControlledSwordRenderer;
import net.dorrinor.ascension.client.visual.runtime.QiBarrierVisualController;
import net.dorrinor.ascension.common.entities.AscEntities;

/**
 * Joins the mod's client code to the game client: entity renderers, the qi coating wheel layer,
 * and the setup and per-tick calls the client classes expect. The alchemy screens and the furnace
 * renderer are registered in AlchemyClientRegistration.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class AscensionClient {
    private AscensionClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup is dispatched in parallel; enqueueWork defers these registrations to the
        // main thread.
        event.enqueueWork(() -> {
            PlayerAnimations.register();
            QiBarrierVisualController.registerDefault();
        });
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The game builds each renderer from a renderer context through the constructor reference.
        event.registerEntityRenderer(AscEntities.CHAKRAM.get(), ChakramRenderer::new);
        event.registerEntityRenderer(AscEntities.CONTROLLED_SWORD.get(), ControlledSwordRenderer::new);
        event.registerEntityRenderer(AscEntities.TREASURE_RAT.get(), TreasureRatRenderer::new);
        // The inner world ghost is drawn by InnerWorldGhostRenderer, which uses its owner's skin.
        event.registerEntityRenderer(AscEntities.GHOST.get(), InnerWorldGhostRenderer::new);
        // The cushion is an unseen seat.
        event.registerEntityRenderer(AscEntities.CUSHION.get(), NoopRenderer::new);
        // Each archetype's model and textures are named after its id.
        event.registerEntityRenderer(AscEntities.MALE_CULTIVATOR.get(), context -> new CultivatorNpcRenderer<>(context, "male_cultivator"));
        event.registerEntityRenderer(AscEntities.FEMALE_CULTIVATOR.get(), context -> new CultivatorNpcRenderer<>(context, "female_cultivator"));
        event.registerEntityRenderer(AscEntities.SECT_ELDER.get(), context -> new CultivatorNpcRenderer<>(context, "sect_elder"));
        // All five cultivator NPC types share CultivatorNpcRenderer and differ only in the id
        // passed.
        event.registerEntityRenderer(AscEntities.SECT_MASTER.get(), context -> new CultivatorNpcRenderer<>(context, "sect_master"));
        event.registerEntityRenderer(AscEntities.YOUNG_MASTER.get(), context -> new CultivatorNpcRenderer<>(context, "young_master"));
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // The layer id must be unique among GUI layers; the draw call forwards the frame's partial
        // tick so the wheel can be drawn between ticks.
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, AscensionCraft.prefix("qi_coating_wheel"),
                (graphics, deltaTracker) -> QiCoatingWheelOverlay.render(graphics, deltaTracker.getGameTimeDeltaPartialTick(true)));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs once per client tick, after the game's own tick work.
        PlayerAnimations.tick();
        QiCoatingWheelOverlay.onClientTick();
    }
}
