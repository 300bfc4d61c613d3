/*
 * Applies a pill's effect list to a consumer on the server. Each effect id is resolved through the
 * medicinal effects registry, and the definition's action picks a branch. Potency there is scaled
 * by the action scale and by absorption for beneficial effects or by adverse exposure for harmful
 * ones. The branches change health, qi, stamina, hunger, cultivation progress, mob effects or
 * impurities, and server players get overlay feedback through notifyGain and notifyStatus. The
 * shorter overloads default absorption and exposure to 1.0 and refined to false.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.api.ascension.capabilities.CoreCapabilities;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.effect.SkillEffectService;
import net.dorrinor.ascension.impl.resource.AscensionResourceSources;
import net.dorrinor.ascension.impl.resource.stamina.StaminaService;
import net.dorrinor.ascension.network.alchemy.ClientboundMedicinalCultivationProgressPacket;
import net.dorrinor.ascension.util.CultivationUtil;

public final class MedicinalEffectApplicator {
    private MedicinalEffectApplicator() {
    }

    public static void consume(MedicinalProfile profile, LivingEntity consumer) {
        consume(profile, consumer, 1.0D, 1.0D);
    }

    public static void consume(MedicinalProfile profile, LivingEntity consumer, double absorption) {
        consume(profile, consumer, absorption, 1.0D);
    }

    public static void consume(
            MedicinalProfile profile,
            LivingEntity consumer,
            double absorption,
            double adverseExposure
    ) {
        consume(profile, consumer, absorption, adverseExposure, false);
    }

    public static void consume(
            MedicinalProfile profile,
            LivingEntity consumer,
            double absorption,
            double adverseExposure,
            boolean refined
    ) {
        // Does nothing on the client, for a null profile or for an empty composition.
        if (profile == null || !(consumer.level() instanceof ServerLevel server) || profile.composition().isEmpty()) {
            return;
        }
        // A non-finite factor cancels the whole consumption instead of being clamped.
        if (!Double.isFinite(absorption) || !Double.isFinite(adverseExposure)) {
            return;
        }
        double absorbed = Mth.clamp(absorption, 0.0D, 1.0D);
        // Exposure may reach 3, so adverse effects can hit up to three times their listed potency.
        double exposed = Mth.clamp(adverseExposure, 0.0D, 3.0D);
        var definitions = MedicinalRegistries.EFFECTS.get(server.registryAccess());
        for (MedicinalProfile.Effect effect : profile.effects()) {
            MedicinalEffectDefinition definition = definitions.getValue(effect.id());
            // Effect ids with no registered definition are skipped silently.
            if (definition == null) {
                continue;
            }
            MedicinalEffectAction action = definition.application();
            // For example, potency 4 with scale 1.5 and absorption 0.5 gives 3.
            double potency = Mth.clamp(effect.potency(), 0.0D, 64.0D)
                    * action.scale() * (effect.adverse() ? exposed : absorbed);
            // Effects scaled to zero are skipped before any branch runs, so zero absorption
            // suppresses every beneficial action, purification included.
            if (potency <= 0.0D) {
                continue;
            }
            switch (action.action()) {
                case "health" -> {
                    int tier = Mth.clamp(profile.composition().substance().rankTier(), 0, 5);
                    // Healing grows by 1.3 per rank tier and is capped at half of max health. For
                    // example, potency 5 at tier 2 gives 8.45, under the cap of 10 for 20 max
                    // health. Feedback reports the health actually gained.
                    double restored = potency * Math.pow(1.30D, tier);
                    float before = consumer.getHealth();
                    consumer.heal((float) Math.min(consumer.getMaxHealth() * 0.5D, restored));
                    notifyGain(consumer, "ascension.alchemy.feedback.health", consumer.getHealth() - before);
                }
                case "qi" -> {
                    var qi = consumer.getCapability(CoreCapabilities.ASCENSION_ENTITY_QI_PROVIDER);
                    if (qi != null && qi.getMaxQi() > 0.0D) {
                        int tier = Mth.clamp(profile.composition().substance().rankTier(), 0, 5);
                        // For example, potency 3 at tier 1 restores 13.5. The limit is 3% of max
                        // qi plus 2.5% per tier, so it is 55 of 1000 max qi at tier 1.
                        double restored = potency * 2.0D * Math.pow(2.25D, tier);
                        double limit = qi.getMaxQi() * (0.03D + tier * 0.025D);
                        double before = qi.getQi();
                        qi.regenQi(Math.min(restored, limit));
                        notifyGain(consumer, "ascension.alchemy.feedback.qi", qi.getQi() - before);
                    }
                }
                case "stamina" -> {
                    double maximum = StaminaService.getMaximumStamina(consumer);
                    int tier = Mth.clamp(profile.composition().substance().rankTier(), 0, 5);
                    // The fraction of max stamina is potency × 4% × 1.2^tier, capped at 40%.
                    // Consumers without stamina are skipped.
                    double fraction = Math.min(0.40D, potency * 0.04D * Math.pow(1.20D, tier));
                    if (maximum > 0.0D) {
                        double before = StaminaService.getStamina(consumer);
                        StaminaService.restore(consumer, AscensionResourceSources.DIRECT, maximum * fraction);
                        notifyGain(consumer, "ascension.alchemy.feedback.stamina",
                                StaminaService.getStamina(consumer) - before);
                    }
                }
                case "food" -> {
                    if (consumer instanceof Player player) {
                        FoodData food = player.getFoodData();
                        int before = food.getFoodLevel();
                        // Food rises by ceil(potency × 1.5), at least 1, up to 20. Saturation
                        // rises by potency × 0.8 but never above the new food level. For example,
                        // potency 2 gives +3 food and +1.6 saturation.
                        food.setFoodLevel(Math.min(20, food.getFoodLevel()
                                + Math.max(1, (int) Math.ceil(potency * 1.5D))));
                        food.setSaturation(Math.min(food.getFoodLevel(),
                                food.getSaturationLevel() + (float) (potency * 0.8D)));
                        notifyGain(consumer, "ascension.alchemy.feedback.food", food.getFoodLevel() - before);
                    }
                }
                // Applies only to players who have an origin source and whose named path can
                // progress.
                case "cultivation" -> action.path().ifPresent(pathId -> {
                    if (!(consumer instanceof Player player)) {
                        return;
                    }
                    OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
                    if (source == null) {
                        return;
                    }
                    PathInstance<?> path = AscensionOriginSourceHelper.getPathInstance(source, pathId);
                    if (path == null || !path.canProgress()) {
                        return;
                    }
                    int tier = Mth.clamp(profile.composition().substance().rankTier(), 0, 5);
                    double fraction = MedicinalCultivationGain.fractionFromPower(tier, potency);
                    // Refined pills are also scaled by how well the pill's tier suits the path's
                    // current major realm.
                    if (refined) {
                        fraction *= MedicinalCultivationGain.realmEffectiveness(
                                tier,
                                path.getCurrentMajorRealm()
                        );
                    }
                    double maximum = Math.max(0.0D, path.getMaxProgress());
                    double remaining = Math.max(0.0D, maximum - path.getProgress());
                    // Gain is capped at the progress still missing. For example, with max 1000,
                    // progress 900 and fraction 0.2, 200 is wanted but 100 is granted.
                    double progress = Math.min(remaining, maximum * fraction);
                    if (progress <= 0.0D || !Double.isFinite(progress)) {
                        return;
                    }
                    double impurityEfficiency = MedicinalImpurities.efficiency(player);
                    CultivationUtil.cultivate(player, source, pathId, path, null, progress / impurityEfficiency);
                    if (player instanceof ServerPlayer serverPlayer) {
                        // Max progress is read again after cultivating, and the resulting 0–1
                        // fraction is sent to the client; a non-positive max sends 0.
                        double currentMaximum = path.getMaxProgress();
                        float currentFraction = currentMaximum > 0.0D
                                ? (float) Mth.clamp(path.getProgress() / currentMaximum, 0.0D, 1.0D)
                                : 0.0F;
                        PacketDistributor.sendToPlayer(serverPlayer,
                                new ClientboundMedicinalCultivationProgressPacket(
                                        pathId,
                                        currentFraction
                                ));
                    }
                });
                case "reinforcement" -> {
                    // Effects last at least 100 ticks. Resistance becomes level II at potency 9 or
                    // more, and Absorption is added from 0.6, becoming level II at 7. The feedback
                    // key switches at the same 0.6 threshold.
                    int duration = Math.max(100, effect.durationTicks());
                    consumer.addEffect(new MobEffectInstance(
                            MobEffects.RESISTANCE,
                            duration,
                            potency >= 9.0D ? 1 : 0
                    ));
                    if (potency >= 0.60D) {
                        consumer.addEffect(new MobEffectInstance(
                                MobEffects.ABSORPTION,
                                duration,
                                potency >= 7.0D ? 1 : 0
                        ));
                    }
                    notifyStatus(consumer, potency >= 0.60D
                            ? "ascension.alchemy.feedback.reinforcement_shield"
                            : "ascension.alchemy.feedback.reinforcement");
                }
                case "purify_impurities" -> {
                    // Uses the effect's own potency rather than the scaled value, and floors
                    // absorption at 0.45. For example, potency 2, scale 1 and absorption 0.2 give
                    // 0.9, so 3.6 is purified, with a cap of 20. Feedback reports the amount
                    // purify returns.
                    double purificationPower = Mth.clamp(effect.potency(), 0.0D, 64.0D)
                            * action.scale() * Math.max(0.45D, absorbed);
                    double removed = MedicinalImpurities.purify(
                            consumer,
                            Math.min(20.0D, purificationPower * 4.0D)
                    );
                    notifyGain(consumer, "ascension.alchemy.feedback.impurities_purified", removed);
                }
                // Magic damage is capped at 20 per effect.
                case "damage" -> consumer.hurtServer(server, server.damageSources().magic(),
                        (float) Math.min(20.0D, potency));
                case "cleanse" -> {
                    // Presence is checked before anything is removed, so the feedback depends on
                    // what the consumer had. Poison and Weakness are removed from potency 0.35,
                    // and Wither from 2.
                    boolean affected = consumer.hasEffect(MobEffects.POISON)
                            || consumer.hasEffect(MobEffects.WEAKNESS)
                            || potency >= 2.0D && consumer.hasEffect(MobEffects.WITHER);
                    if (potency >= 0.35D) {
                        consumer.removeEffect(MobEffects.POISON);
                        consumer.removeEffect(MobEffects.WEAKNESS);
                    }
                    if (potency >= 2.0D) {
                        consumer.removeEffect(MobEffects.WITHER);
                    }
                    if (affected) {
                        notifyStatus(consumer, "ascension.alchemy.feedback.cleansed");
                    }
                }
                // Unknown mob effect ids are ignored. Duration is at least 20 ticks, and the
                // amplifier is potency / 8 truncated and clamped to 0–2, so potency 17 gives level
                // III.
                case "status" -> action.status().ifPresent(identifier -> server.registryAccess()
                        .lookupOrThrow(Registries.MOB_EFFECT)
                        .get(ResourceKey.create(Registries.MOB_EFFECT, identifier))
                        .ifPresent(holder -> consumer.addEffect(new MobEffectInstance(
                                holder,
                                Math.max(20, effect.durationTicks()),
                                Mth.clamp((int) (potency / 8.0D), 0, 2)
                        ))));
                case "skill_effect" -> action.effect().ifPresent(identifier -> {
                    // Feedback is sent only when the skill effect applies and its path is one of
                    // these two names.
                    if (SkillEffectService.apply(consumer, identifier, consumer.getUUID(), null,
                            Math.max(20, effect.durationTicks()), potency)) {
                        if (identifier.getPath().equals("medicinal_qi_flow")) {
                            notifyStatus(consumer, "ascension.alchemy.feedback.qi_flow");
                        } else if (identifier.getPath().equals("medicinal_stamina_flow")) {
                            notifyStatus(consumer, "ascension.alchemy.feedback.stamina_flow");
                        }
                    }
                });
                // Every action name accepted by MedicinalEffectAction has a branch above, so this
                // default is not reached for constructed actions.
                default -> {
                }
            }
        }
    }

    private static void notifyGain(LivingEntity consumer, String key, double amount) {
        // Gains that are non-finite or no more than 0.0001, such as healing at full health, send
        // no message.
        if (consumer instanceof ServerPlayer player && Double.isFinite(amount) && amount > 0.0001D) {
            player.sendOverlayMessage(Component.translatable(key, formatValue(amount)));
        }
    }

    private static void notifyStatus(LivingEntity consumer, String key) {
        if (consumer instanceof ServerPlayer player) {
            player.sendOverlayMessage(Component.translatable(key));
        }
    }

    private static String formatValue(double amount) {
        // The ROOT locale keeps a dot as the decimal separator whatever the server locale, and
        // negative amounts show as 0.00.
        return String.format(Locale.ROOT, "%.2f", Math.max(0.0D, amount));
    }
}
