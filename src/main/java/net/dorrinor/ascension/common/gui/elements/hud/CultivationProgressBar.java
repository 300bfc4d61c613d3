/*
 * A client HUD overlay that shows a path name, a percentage and a 120-pixel bar near the top of
 * the screen. showMedicinalProgress stores the path, the clamped progress and the current time in
 * static fields. The render layer, registered above the hotbar when RegisterGuiLayersEvent fires,
 * draws them until 3000 ms have passed. Only the latest call is shown, because a new call replaces
 * the path and restarts the timer.
 */
package net.dorrinor.ascension.common.gui.elements.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.dorrinor.ascension.AscensionCraft;

/**
 * A HUD bar that shows, for a few seconds, how far a medicinal gain has brought a path's
 * cultivation.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class CultivationProgressBar {
    private static final long SHOW_MILLIS = 3000L;
    private static final int WIDTH = 120;

    private static Identifier pathId;
    private static float progress;
    /**
     * Starting far in the past keeps the bar hidden at startup, and halving Long.MIN_VALUE keeps
     * getMillis() − shownAt from overflowing, so the difference is a large positive number well
     * above SHOW_MILLIS.
     */
    private static long shownAt = Long.MIN_VALUE / 2;

    private CultivationProgressBar() {
    }

    /** Shows the bar for the path at the given progress, 0 to 1. */
    public static void showMedicinalProgress(Identifier pathId, float progress) {
        CultivationProgressBar.pathId = pathId;
        // Out-of-range input is clamped, so 1.4 shows as 100% with a full bar.
        CultivationProgressBar.progress = Math.clamp(progress, 0.0F, 1.0F);
        CultivationProgressBar.shownAt = Util.getMillis();
    }

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, AscensionCraft.prefix("cultivation_progress"), CultivationProgressBar::render);
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn if nothing has been shown yet, while the player has hidden the GUI, or
        // once more than 3 seconds have passed since the last call.
        if (pathId == null || minecraft.options.hideGui || Util.getMillis() - shownAt > SHOW_MILLIS) return;
        // Centred horizontally; on a GUI 480 wide, x is 180.
        int x = (graphics.guiWidth() - WIDTH) / 2;
        int y = 12;
        // The label uses only the path part of the id and rounds the value, so 0.456 shows as
        // "46%"; it is drawn 10 pixels above the bar with a shadow.
        graphics.text(minecraft.font, Component.literal(pathId.getPath() + " " + Math.round(progress * 100) + "%"), x, y - 10, 0xFFE1D4BA, true);
        graphics.fill(x, y, x + WIDTH, y + 4, 0x80000000);
        // The filled width is WIDTH × progress, rounded, so 0.5 fills 60 of the 120 pixels over a
        // half-transparent black track.
        graphics.fill(x, y, x + Math.round(WIDTH * progress), y + 4, 0xFF63D7FF);
    }
}
