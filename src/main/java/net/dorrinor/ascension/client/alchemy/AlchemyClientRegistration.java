/*
 * Client-only subscriber that, during the registration events, links the alchemy furnace and jade
 * bottle menu types to their screens and gives the furnace's block entity its renderer.
 */
package net.dorrinor.ascension.client.alchemy;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.dorrinor.ascension.client.renderer.alchemy.AlchemyFurnaceRenderer;
import net.dorrinor.ascension.common.blocks.entity.AscBlockEntities;
import net.dorrinor.ascension.common.gui.menus.AscMenuTypes;
import net.dorrinor.ascension.common.gui.menus.alchemy.AlchemyFurnaceScreen;
import net.dorrinor.ascension.common.gui.menus.jade_bottle.JadeBottleScreen;

/** The alchemy furnace's and jade bottle's screens and the furnace's block entity renderer, on the client. */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class AlchemyClientRegistration {
    private AlchemyClientRegistration() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // When one of these menus is opened for the player, the client builds the screen
        // registered for that menu type.
        event.register(AscMenuTypes.ALCHEMY_FURNACE.get(), AlchemyFurnaceScreen::new);
        event.register(AscMenuTypes.JADE_BOTTLE.get(), JadeBottleScreen::new);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // AscensionClient also listens to this renderer event; each class registers only its own
        // renderers.
        event.registerBlockEntityRenderer(AscBlockEntities.ALCHEMY_FURNACE_BE.get(), AlchemyFurnaceRenderer::new);
    }
}
