/*
 * Reacts to damage events on the server by firing the hit and hurt triggers of the passives held
 * by the players involved. For each held passive that is active, fire resolves its definitions
 * into variables, adds the damage, and hands one trigger at a time to run. run checks conditions,
 * pays costs and applies actions, in that order. Cooldowns live in one static map keyed by player,
 * skill and trigger index; an entry is written only when run succeeds and is dropped when the
 * player logs out. A static re-entrancy flag stops damage dealt by trigger actions from starting
 * another round.
 */
package net.dorrinor.ascension.impl.core.skill.passive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.skill.ProgressingSkillData;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveSkillCostDefinition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillCondition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.api.rpg_engine.damage.RPGEngineEntityDamagedEvent;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Runs passive effects: conditions, then costs (all or nothing), then actions. It also fires the
 * hit and hurt triggers of a player's active passives.
 */
@EventBusSubscriber(modid = "ascension")
public final class PassiveTriggerService {
    /**
     * The variable holding the damage of the hit that set a hook or trigger off.
     */
    public static final Identifier DAMAGE = AscensionCraft.prefix("damage");

    /**
     * Per (player, skill, trigger index), the game time at which that trigger may fire again.
     */
    private static final Map<TriggerKey, Long> READY_AT = new HashMap<>();
    /**
     * Set while triggers run, so damage their actions deal does not fire further triggers.
     */
    private static boolean running;

    private PassiveTriggerService() {}

    /**
     * True when every condition passed, every cost was paid and the actions ran.
     */
    public static boolean run(ServerPlayer player, LivingEntity target, Identifier skill, List<SkillCondition> conditions,
                              List<ActiveSkillCostDefinition> costs, List<SkillAction> actions, Map<Identifier, Double> variables) {
        // The target sits in the fourth context slot, and the variables map is passed through
        // unchanged, so conditions and actions see the same values.
        SkillActionContext context = new SkillActionContext(player.level(), player, skill, target, null, 0, variables);
        // The first failing condition returns false before any cost is touched.
        for (SkillCondition condition : conditions) {
            if (!condition.test(context)) return false;
        }
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        SkillInstance<?> instance = AscensionOriginSourceHelper.getSkill(source, skill);
        // Progress is 0 when the skill is not held or its data does not track progression, so
        // scaled costs then resolve at zero training.
        double progress = instance != null && instance.getData() instanceof ProgressingSkillData data
                ? data.getSkillProgression().getTrainedProgression() : 0;
        ScaledValue.Context valueContext = new ScaledValue.Context(source, skill, player, target, progress, variables);
        // Actions run only after the costs are paid. A false result leaves the caller's cooldown
        // unset.
        if (!ActiveSkillCostDefinition.payAll(costs, player, skill, target, valueContext, variables)) return false;
        for (SkillAction action : actions) action.apply(context);
        return true;
    }

    private static void fire(ServerPlayer player, LivingEntity other, PassiveSkill.Trigger.On on, double damage) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        // Without an origin source the player holds no skills, so nothing fires.
        if (source == null) return;
        long gameTime = player.level().getGameTime();
        for (Identifier skillId : AscensionOriginSourceHelper.getSkills(source)) {
            // Skills for which passiveInstance returns null are skipped.
            SkillInstance<PassiveSkill.Data> instance = PassiveSkillService.passiveInstance(source, skillId);
            if (instance == null) continue;
            PassiveSkill passive = (PassiveSkill) instance.getSkill();
            if (!passive.isActive(instance.getData())) continue;
            List<PassiveSkill.Trigger> triggers = passive.triggers();
            // The trigger's list index is part of the cooldown key, so each trigger of a skill
            // keeps its own cooldown. Reordering a skill's triggers makes existing cooldowns apply
            // to different triggers.
            for (int i = 0; i < triggers.size(); i++) {
                PassiveSkill.Trigger trigger = triggers.get(i);
                if (trigger.on() != on) continue;
                TriggerKey key = new TriggerKey(player.getUUID(), skillId, i);
                // A trigger that has never fired defaults to Long.MIN_VALUE and is always ready.
                // For example, firing at game time 100 with cooldown 40 stores 140: the trigger is
                // skipped at 139 and may fire at 140.
                if (gameTime < READY_AT.getOrDefault(key, Long.MIN_VALUE)) continue;
                Map<Identifier, Double> variables = new HashMap<>();
                // Definitions resolve with only DAMAGE available as a variable, so one definition
                // cannot read another's resolved value.
                ScaledValue.Context definitionContext = new ScaledValue.Context(source, skillId, player, other,
                        instance.getData().getSkillProgression().getTrainedProgression(), Map.of(DAMAGE, damage));
                passive.definitions().forEach((id, value) -> variables.put(id, value.resolve(definitionContext)));
                // DAMAGE is put after the definitions, so it overwrites any definition that uses
                // the same id.
                variables.put(DAMAGE, damage);
                if (run(player, other, skillId, trigger.conditions(), trigger.costs(), trigger.actions(), variables)) {
                    // With cooldown 0 the trigger is ready again on the same tick. A failed run
                    // leaves the key unchanged, so the trigger may try again on the next event.
                    READY_AT.put(key, gameTime + trigger.cooldown());
                }
            }
        }
    }

    @SubscribeEvent
    public static void onDamaged(RPGEngineEntityDamagedEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // Client-side events, zero or negative damage, and damage raised while triggers are
        // already running are all ignored.
        if (running || victim.level().isClientSide() || event.getDamage() <= 0) return;
        running = true;
        try {
            // The inequality checks mean an entity damaging itself fires nothing. When one player
            // hits another, both blocks run: the attacker's HIT first, then the victim's HURT.
            if (event.getSource().getEntity() instanceof ServerPlayer attacker && attacker != victim) {
                fire(attacker, victim, PassiveSkill.Trigger.On.HIT, event.getDamage());
            }
            if (victim instanceof ServerPlayer player && event.getSource().getEntity() instanceof LivingEntity attacker
                    && attacker != victim) {
                fire(player, attacker, PassiveSkill.Trigger.On.HURT, event.getDamage());
            }
        } finally {
            // The flag is reset in finally, so an exception thrown by an action cannot leave every
            // later trigger disabled.
            running = false;
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Drops every cooldown of the leaving player, keeping the static map from growing with
        // players who have gone.
        READY_AT.keySet().removeIf(key -> key.playerId().equals(id));
    }

    /**
     * A record, so keys built with equal fields on different events find the same map entry.
     */
    private record TriggerKey(UUID playerId, Identifier skill, int index) {
    }
}
