/*
 * Lets a cultivating mob start an instant active skill against its current target. On each
 * post-tick event it checks the server side, enabled config, cadence, that no cast is running and
 * that the target is valid, then rolls an attempt chance. The skills known to the mob's origin
 * source are filtered by per-skill rule, behavior, cooldown, cast mode and a trial tryCast. The
 * survivors are weighted, and one is started through SkillCaster.
 */
package net.dorrinor.ascension.mob_cultivation.oliver_rewrite;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.dorrinor.ascension.Config;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveCastDefinition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastingSkillInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.configuration.mobs.MobSkillCastingConfigurations;
import net.dorrinor.ascension.impl.core.skill.castable.ActiveSkill;
import net.dorrinor.ascension.skill_casting.SkillCaster;
import net.dorrinor.zenithlib.common.ZenithAttachments;
import net.dorrinor.zenithlib.cooldown.EntityCooldownHandler;

/** Selects validated instant active skills for cultivating mobs using configurable behaviour rules. */
@EventBusSubscriber(modid = "ascension")
public final class MobSkillCastingHandler {

    private MobSkillCastingHandler() {}

    @SubscribeEvent
    public static void onMobTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        Level level = mob.level();
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!mob.isAlive()
            || !Config.MOB_CULTIVATION_SERVER.CASTING_ENABLED.get()
            || !mob.hasData(AscensionAttachments.MOB_CONFIG_HOLDER)) {
            return;
        }
        MobSkillCastingConfigurations.Settings settings = MobSkillCastingConfigurations.current();
        if (!settings.enabled() || settings.skills().isEmpty()) return;
        int interval = settings.interval();
        // Uses the same id-offset cadence as progression, with the casting settings' own interval.
        if (Math.floorMod((long) mob.tickCount + mob.getId(), interval) != 0) return;

        SkillCaster caster = SkillCaster.getExisting(mob);
        // A mob that is already casting is skipped, so a new cast never replaces one in progress.
        if (caster != null && caster.getCasting() != null) return;

        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive() || target.isRemoved() || mob.isAlliedTo(target)) return;
        double frequency = Config.MOB_CULTIVATION_SERVER.CASTING_FREQUENCY_MULTIPLIER.get();
        if (frequency <= 0.0D) return;
        // The attempt chance is attemptChance times the frequency multiplier, capped at 1; for
        // example, 0.3 times 2 gives 0.6, so a random draw below 0.6 proceeds.
        double chance = Math.min(1.0D, settings.attemptChance() * frequency);
        if (mob.getRandom().nextDouble() >= chance) return;

        OriginSource source = MobSpawnHelper.getConfigHolder(mob).getSource();
        if (source == null || !source.isAttachedTo(mob)) return;

        double distance = Math.sqrt(mob.distanceToSqr(target));
        // Health is a fraction of max health, and a non-positive max counts as full health.
        double health = mob.getMaxHealth() > 0.0F ? mob.getHealth() / mob.getMaxHealth() : 1.0D;
        List<Option> options = new ArrayList<>();
        int totalWeight = 0;
        for (Identifier skillId : AscensionOriginSourceHelper.getSkills(source)) {
            MobSkillCastingConfigurations.Rule rule = settings.skills().get(skillId);
            // Skills without a rule are ignored. The healthBelow test is inclusive, so a mob
            // exactly at the threshold still qualifies.
            if (rule == null || distance < rule.minimumDistance() || distance > rule.maximumDistance()
                || health > rule.healthBelow()) continue;
            if (rule.requireLineOfSight() && !mob.hasLineOfSight(target)) continue;
            if (!compatible(rule.behavior(), distance, health)) continue;
            // The skill must be off cooldown, resolve to an ActiveSkill in the registry and use
            // INSTANT cast mode.
            if (((EntityCooldownHandler) mob.getData(ZenithAttachments.COOLDOWN_HANDLER)).isOnCooldown(skillId)
                || !(CoreRegistries.safeAccess(
                    CoreRegistries.SKILL_REGISTRY, skillId, serverLevel.registryAccess())
                instanceof ActiveSkill skill)
                || skill.cast().mode() != ActiveCastDefinition.Mode.INSTANT) continue;
            CastingSkillInstance<?, ?, ?> instance =
                CastingSkillInstance.create(mob, skillId, serverLevel.registryAccess());
            // Only instances whose tryCast succeeds become options.
            if (instance == null || !instance.tryCast().isSuccess()) continue;
            options.add(new Option(instance, rule.weight()));
            totalWeight += rule.weight();
        }
        if (totalWeight <= 0) return;

        // Weighted random pick among the castable options.
        int roll = mob.getRandom().nextInt(totalWeight);
        for (Option option : options) {
            roll -= option.weight();
            if (roll < 0) {
                // Turns the mob toward the target before the cast starts.
                mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
                SkillCaster.of(mob).startCast(option.cast());
                return;
            }
        }
    }

    /**
     * Unknown behavior strings reject the skill. Ranged needs distance of at least 2, defensive
     * needs health under 0.85, and escape needs health under 0.65 within distance 9.
     */
    private static boolean compatible(String behavior, double distance, double health) {
        return switch (behavior) {
            case "melee" -> true;
            case "ranged" -> distance >= 2.0D;
            case "defensive" -> health < 0.85D;
            case "escape" -> health < 0.65D && distance < 9.0D;
            case "area", "support", "utility" -> true;
            default -> false;
        };
    }

    /**
     * Pairs a cast instance that passed tryCast with the rule weight used in the roll.
     */
    private record Option(CastingSkillInstance<?, ?, ?> cast, int weight) {}
}
