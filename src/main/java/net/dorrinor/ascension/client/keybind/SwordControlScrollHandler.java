/*
 * Turns vertical mouse wheel scrolls into sword control distance steps while the local player is
 * casting a control skill. The scroll event is cancelled so other handlers do not act on it, and
 * only its direction is sent to the server.
 */
package net.dorrinor.ascension.client.keybind;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.dorrinor.ascension.impl.core.skill.castable.SwordControlService;
import net.dorrinor.ascension.network.SwordControlDistancePacket;
import net.dorrinor.ascension.skill_casting.SkillCaster;

@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class SwordControlScrollHandler {
    private SwordControlScrollHandler() {
    }

    /**
     * Highest priority lets this run before lower-priority listeners; an event that is already
     * cancelled is left alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Scrolls are ignored when there is no player or level, or while any screen is open.
        if (event.isCanceled() || event.getScrollDeltaY() == 0.0 || mc.player == null || mc.screen != null || mc.level == null) return;
        SkillCaster caster = SkillCaster.getExisting(mc.player);
        // getExisting may return null when the player has no caster, and that case is skipped.
        if (caster == null || !SwordControlService.isControlSkill(caster.getCastingSkill())) return;
        event.setCanceled(true);
        // Only the sign is sent, so a delta of 3.0 and a delta of 0.5 both send 1, and a negative
        // delta sends -1.
        ClientPacketDistributor.sendToServer(new SwordControlDistancePacket(event.getScrollDeltaY() > 0.0 ? 1 : -1));
    }
}
