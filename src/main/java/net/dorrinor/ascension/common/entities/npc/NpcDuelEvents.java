/*
 * Keeps friendly duels between a player and a cultivator NPC non-lethal by watching damage on the
 * server. A hit in either direction between duel partners is checked against the NPC's finishing
 * health for the victim. A would-be finishing blow is cut down so the loser stays at that health,
 * and then the duel is resolved.
 */
package net.dorrinor.ascension.common.entities.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "ascension")
public final class NpcDuelEvents {
	private NpcDuelEvents() {}

	/**
	 * LOWEST priority runs this after other listeners have adjusted the damage, so the finishing
	 * check sees the final amount.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDamage(LivingDamageEvent.Pre event) {
		LivingEntity victim = event.getEntity();
		// Client-side copies and hits that already deal no damage are ignored.
		if (!(victim.level() instanceof ServerLevel) || event.getNewDamage() <= 0) return;

		if (victim instanceof CultivatorNpcEntity npc
				&& event.getSource().getEntity() instanceof ServerPlayer attacker
				&& npc.isFriendlyDuelWith(attacker)) {
			// The NPC took the hit, so the player is the winner.
			checkFinish(event, npc, attacker, victim, true);
			return;
		}

		if (victim instanceof ServerPlayer player
				&& event.getSource().getEntity() instanceof CultivatorNpcEntity npc
				&& npc.isFriendlyDuelWith(player)) {
			checkFinish(event, npc, player, victim, false);
		}
	}

	private static void checkFinish(
			LivingDamageEvent.Pre event,
			CultivatorNpcEntity npc,
			ServerPlayer player,
			LivingEntity victim,
			boolean playerWon
	) {
		// Example: health 10, threshold 2. A hit of 5 leaves 5, which is above 2, so nothing
		// changes. A hit of 9 would leave 1, so the damage becomes 8, leaving exactly 2. Math.max
		// stops the damage going negative when health is already at or below the threshold.
		float threshold = npc.duelFinishHealth(victim);
		float damage = event.getNewDamage();
		if (victim.getHealth() - damage > threshold) return;

		// Leave the loser at the finishing health instead of killing them, then end the duel
		event.setNewDamage(Math.max(0f, victim.getHealth() - threshold));
		npc.resolveFriendlyDuel(player, playerWon);
	}
}
