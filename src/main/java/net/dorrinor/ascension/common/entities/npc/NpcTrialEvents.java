/*
 * Reacts to server-side entity deaths to feed NPC reputation, rescue credit and trial progress,
 * and strips summoned guards of experience and loot. onKill credits the player holding kill
 * credit, or else the player behind the damage source, and does nothing when neither is a server
 * player. Affiliated victims count against that player's reputation unless they are summoned
 * guards; monster victims also reward the cultivator they were targeting and every cultivator
 * within 48 blocks running a trial for the killer.
 */
package net.dorrinor.ascension.common.entities.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

@EventBusSubscriber(modid = "ascension")
public final class NpcTrialEvents {
    private NpcTrialEvents() {}

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Only server-side deaths are processed.
        if (!(victim.level() instanceof ServerLevel server)) return;
        ServerPlayer killer = victim.getKillCredit() instanceof ServerPlayer player ? player
                : event.getSource().getEntity() instanceof ServerPlayer sourcePlayer ? sourcePlayer : null;
        if (killer == null) return;
        NpcAffiliation affiliation = NpcAffiliation.of(victim);
        if (affiliation != null && !(victim instanceof CultivatorNpcEntity npc && npc.isSummonedGuard())) {
            NpcReputation.get(server.getServer()).recordKill(killer, affiliation);
        }
        if (!(victim instanceof Monster monster)) return;
        if (monster.getTarget() instanceof CultivatorNpcEntity rescued) rescued.helpedBy(killer);
        for (CultivatorNpcEntity nearby : server.getEntitiesOfClass(CultivatorNpcEntity.class,
                victim.getBoundingBox().inflate(48.0), entity -> entity.hasActiveTrial(killer))) {
            nearby.recordHostileKill(killer);
        }
    }

    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        // Guards summoned by NPCs give no experience, and their drop event is cancelled below, so
        // killing them yields nothing.
        if (event.getEntity() instanceof CultivatorNpcEntity npc && npc.isSummonedGuard()) event.setDroppedExperience(0);
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof CultivatorNpcEntity npc && npc.isSummonedGuard()) event.setCanceled(true);
    }
}
