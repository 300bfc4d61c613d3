/*
 * Forwards each post-tick event for a Mob to MobCultivationProgressionService.tick, which does its
 * own server-side, enablement and cadence checks.
 */
package net.dorrinor.ascension.mob_cultivation.oliver_rewrite;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Owns the mob cultivation tick hook.
 */
@EventBusSubscriber(modid = "ascension")
public final class MobCultivationTickHandler {

    private MobCultivationTickHandler() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof Mob mob) {
            MobCultivationProgressionService.tick(mob);
        }
    }
}
