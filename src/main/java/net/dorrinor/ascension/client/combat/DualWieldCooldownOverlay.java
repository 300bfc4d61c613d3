/*
 * The bar is registered as a GUI layer drawn above the crosshair and reads DualWieldClientState
 * every frame. It appears only while dual-wield is active, the GUI is visible, the game mode can
 * hurt the player, and both the cooldown total and remaining ticks are positive.
 */
package net.dorrinor.ascension.client.combat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.dorrinor.ascension.AscensionCraft;

/**
 * Draws the off-hand cooldown as a small bar next to the crosshair.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class DualWieldCooldownOverlay {
    private DualWieldCooldownOverlay() {
    }

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, AscensionCraft.prefix("dual_wield_cooldown"),
                DualWieldCooldownOverlay::render);
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!DualWieldClientState.active() || minecraft.options.hideGui
                || minecraft.gameMode == null || !minecraft.gameMode.canHurtPlayer()) {
            return;
        }

        int total = DualWieldClientState.offhandCooldownTotal();
        int remaining = DualWieldClientState.offhandCooldown();
        if (total <= 0 || remaining <= 0) {
            return;
        }

        // The bar fills as the cooldown runs out. With total 20 and remaining 5, filled is 0.75,
        // so the white part spans round(12 * 0.75) = 9 of 12 pixels.
        float filled = 1.0F - (float) remaining / total;
        int width = 12;
        // The bar's right edge sits 3 pixels left of screen centre, 12 pixels below it, and the
        // bar is 2 pixels tall.
        int x = graphics.guiWidth() / 2 - width - 3;
        int y = graphics.guiHeight() / 2 + 12;
        // The half-transparent black track is drawn first, then the opaque white fill over it.
        graphics.fill(x, y, x + width, y + 2, 0x80000000);
        graphics.fill(x, y, x + Math.round(width * filled), y + 2, 0xFFFFFFFF);
    }
}
