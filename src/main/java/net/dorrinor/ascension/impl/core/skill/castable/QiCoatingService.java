/*
 * Turns the qi coating a player is shown wearing into combat effects and the spear lightning
 * flash, all on the server. Attack events record which entity a player swung at and on which tick.
 * Damage events then decide whether the damage was a melee hit or a hurt, and run the matching
 * hook of the element that QiCoatingSelectionService reports as shown on that hook's channel.
 * Player ticks drive the flash. All state lives in static maps keyed by player UUID, and logout
 * removes each player's entries.
 */
package net.dorrinor.ascension.impl.core.skill.castable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingEffects;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingElement;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceOperation;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceSourceIdentity;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionRequest;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionService;
import net.dorrinor.ascension.api.rpg_engine.damage.RPGEngineEntityDamagedEvent;
import net.dorrinor.ascension.common.util.ModTags;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveTriggerService;
import net.dorrinor.ascension.network.LightningFlashPacket;

/// Runtime service for qi coating behavior.
public final class QiCoatingService {

    /**
     * The last attack each player made, as target entity id and game tick; a new attack overwrites
     * the old one, so only the latest swing can match a hit.
     */
    private static final Map<UUID, Swing> MELEE_SWINGS = new HashMap<>();
    /**
     * The game tick from which a player's hook may run again; a missing key reads as
     * Long.MIN_VALUE, so a hook that has never fired is always ready.
     */
    private static final Map<HookKey, Long> HOOK_READY_AT = new HashMap<>();
    /**
     * Set while any hook's actions run, so damage those actions deal cannot start another hook; it
     * is one static flag shared by every player.
     */
    private static boolean runningHook;

    private QiCoatingService() {
    }

    /// Whether a held item counts as a coated weapon: swords, axes, spears,
    /// pickaxes, shovels, hoes and the mod's blades, spears, chakrams and
    /// scythes.
    public static boolean coatsWeapon(ItemStack itemStack) {
        return itemStack.is(ItemTags.SWORDS)
                || itemStack.is(ItemTags.AXES)
                || itemStack.is(ItemTags.SPEARS)
                || itemStack.is(ItemTags.PICKAXES)
                || itemStack.is(ItemTags.SHOVELS)
                || itemStack.is(ItemTags.HOES)
                || itemStack.is(ModTags.Items.WEAPON_BLADES)
                || itemStack.is(ModTags.Items.WEAPON_SPEARS)
                || itemStack.is(ModTags.Items.CHAKRAMS)
                || itemStack.is(ModTags.Items.WEAPON_SCYTHES);
    }

    /// Called when a thrown projectile dealt damage: the thrower's shown
    /// external element runs its on-hit hook.
    public static void onThrownHit(
            ServerPlayer thrower,
            QiCoatingSelectionService.Shown shown,
            LivingEntity target,
            double damage) {
        // The element is passed in rather than looked up, and the thrower hitting itself or a
        // zero-damage hit runs nothing.
        if (runningHook || damage <= 0 || target == thrower) {
            return;
        }
        runHook(thrower, Hook.EXTERNAL_ON_HIT, shown, target,
                Map.of(PassiveTriggerService.DAMAGE, damage));
    }

    /// Runs the attacker's on-hit hook after a melee hit lands, and the
    /// victim's body on-hurt hook when a player is hurt by a living entity.
    private static void onDamaged(LivingEntity victim, DamageSource source, double damage) {
        if (runningHook || damage <= 0) {
            return;
        }
        Map<Identifier, Double> variables = Map.of(PassiveTriggerService.DAMAGE, damage);
        // The attacker's branch picks the hook by held item: an empty main hand fires the body
        // on-hit hook, a coated weapon fires the external one, and any other item fires neither.
        if (source.getEntity() instanceof ServerPlayer attacker
                && attacker != victim
                && isMeleeHit(attacker, victim, source)) {
            ItemStack held = attacker.getMainHandItem();
            if (held.isEmpty()) {
                fireHook(attacker, Hook.BODY_ON_HIT, victim, variables);
            } else if (coatsWeapon(held)) {
                fireHook(attacker, Hook.EXTERNAL_ON_HIT, victim, variables);
            }
        }
        // This check is separate from the attacker branch, so in player-versus-player melee one
        // damage event can run the attacker's on-hit hook and then the victim's on-hurt hook.
        if (victim instanceof ServerPlayer player
                && source.getEntity() instanceof LivingEntity livingAttacker
                && livingAttacker != victim) {
            fireHook(player, Hook.BODY_ON_HURT, livingAttacker, variables);
        }
    }

    /// Whether the damage reads as a melee hit from this attacker: a spear
    /// hit dealt directly, or a direct hit on the victim the attacker swung at
    /// this tick.
    private static boolean isMeleeHit(ServerPlayer attacker, LivingEntity victim, DamageSource source) {
        // Requiring the attacker as the direct entity drops arrows and other projectiles; thrown
        // hits come in through onThrownHit instead.
        if (source.getDirectEntity() != attacker) {
            return false;
        }
        if (source.is(DamageTypes.SPEAR)) {
            return true;
        }
        // The swing must name the same victim on the same tick: a swing at entity 42 on tick 1000
        // matches damage to 42 on tick 1000, but not on tick 1001.
        Swing swing = MELEE_SWINGS.get(attacker.getUUID());
        return swing != null
                && swing.targetId() == victim.getId()
                && swing.gameTime() == attacker.level().getGameTime();
    }

    private static void fireHook(
            ServerPlayer player,
            Hook hook,
            LivingEntity target,
            Map<Identifier, Double> variables) {
        // Only the element currently shown on the hook's channel counts; an element still waiting
        // mid-swap has no hooks yet.
        QiCoatingSelectionService.Shown shown = QiCoatingSelectionService.shown(player.getUUID(), hook.channel)
                .orElse(null);
        if (shown != null) {
            runHook(player, hook, shown, target, variables);
        }
    }

    private static void runHook(
            ServerPlayer player,
            Hook hook,
            QiCoatingSelectionService.Shown shown,
            LivingEntity target,
            Map<Identifier, Double> variables) {
        QiCoatingElement element = shown.definition(player.registryAccess());
        // A missing element definition or a missing hook at this location both end the call
        // quietly.
        QiCoatingElement.Hook definition = element == null ? null : hook.definition.apply(element).orElse(null);
        if (definition == null) {
            return;
        }
        HookKey key = new HookKey(player.getUUID(), hook);
        long gameTime = player.level().getGameTime();
        // Cooldown gate: a hook with cooldown 40 that ran on tick 100 is skipped for hits on ticks
        // 100 to 139.
        if (gameTime < HOOK_READY_AT.getOrDefault(key, Long.MIN_VALUE)) {
            return;
        }
        runningHook = true;
        try {
            // The cooldown starts only when the run reports success, so a hook whose conditions
            // fail or whose costs cannot be paid stays ready for the next hit.
            if (PassiveTriggerService.run(player, target, shown.skill(), definition.conditions(),
                    definition.costs(), definition.actions(), variables)) {
                HOOK_READY_AT.put(key, gameTime + definition.cooldown());
            }
        } finally {
            // Reset inside finally so that an exception from the hook's actions cannot leave hooks
            // blocked for every player.
            runningHook = false;
        }
    }

    // --- lightning step: a flash once per spear hold ---

    /// Ticks a spear must be held in use before it flashes.
    private static final int FLASH_WINDUP_TICKS = 12;

    /// Game ticks before a player can flash again.
    private static final int FLASH_COOLDOWN_TICKS = 50;

    /// The qi cost of one flash.
    private static final double FLASH_QI_COST = 3.0;

    /// Durability one flash costs the spear.
    private static final int FLASH_DURABILITY_COST = 8;

    /**
     * Players who already flashed, or tried to, during the current spear hold.
     */
    private static final Set<UUID> FLASHED_THIS_HOLD = new HashSet<>();

    /// When each player's flash is available again.
    private static final Map<UUID, Long> FLASH_READY_AT = new HashMap<>();

    private static boolean isSpear(ItemStack stack) {
        // Anything with the kinetic weapon component counts, as well as items in either spear tag.
        return stack.has(DataComponents.KINETIC_WEAPON) || stack.is(ItemTags.SPEARS) || stack.is(ModTags.Items.WEAPON_SPEARS);
    }

    private static boolean hasLightningStep(ServerPlayer player) {
        // Checks the coating actually applied on every channel, not the selected element.
        for (QiCoatingChannel channel : QiCoatingChannel.values()) {
            QiCoating coating = QiCoatingManager.get(player, channel);
            if (coating != null && coating.hasEffect(QiCoatingEffects.LIGHTNING_STEP)) {
                return true;
            }
        }
        return false;
    }

    /// Flashes a spear held in use once per hold, after its windup, when a
    /// coating with lightning step is worn: spends qi and durability, then
    /// sends the flash to tracking clients with a sound.
    private static void tickLightningFlash(ServerPlayer player) {
        UUID id = player.getUUID();
        ItemStack held = player.getUseItem();
        // Letting go of use, or holding a non-spear, ends the hold, so the next hold may flash
        // again.
        if (!player.isUsingItem() || !isSpear(held)) {
            FLASHED_THIS_HOLD.remove(id);
            return;
        }
        // With a windup of 12, the flash comes on the first tick the use counter reaches 12, and
        // at most once per hold.
        if (player.getTicksUsingItem() < FLASH_WINDUP_TICKS || FLASHED_THIS_HOLD.contains(id)) {
            return;
        }
        if (!hasLightningStep(player)) {
            return;
        }
        long gameTime = player.level().getGameTime();
        if (gameTime < FLASH_READY_AT.getOrDefault(id, Long.MIN_VALUE)) {
            return; // Still cooling down.
        }
        // The mark is set before paying so that a failed qi payment is not retried on every later
        // tick of the same hold.
        FLASHED_THIS_HOLD.add(id);
        var cost = ResourceTransactionRequest.of(
                player,
                AscensionCraft.prefix("qi"),
                ResourceOperation.CONSUME,
                FLASH_QI_COST,
                new ResourceSourceIdentity.Simple(
                        AscensionCraft.prefix("skill_casting"),
                        Set.of(ResourceSourceIdentity.Tags.SKILL)));
        if (!ResourceTransactionService.transact(cost).succeeded()) {
            return; // Not enough qi: no flash this hold.
        }
        // The cooldown begins only once qi is paid: a flash on tick 2000 blocks flashes until tick
        // 2050, even in a new hold.
        FLASH_READY_AT.put(id, gameTime + FLASH_COOLDOWN_TICKS);
        held.hurtAndBreak(FLASH_DURABILITY_COST, player, player.getUsedItemHand().asEquipmentSlot());
        Vec3 flat = player.getLookAngle();
        // The look vector loses its vertical part; looking straight up or down leaves almost no
        // length, and then the packet and sound are skipped, although qi, durability and cooldown
        // are already spent.
        Vec3 look = new Vec3(flat.x, 0, flat.z);
        if (look.lengthSqr() < 1.0e-4) {
            return;
        }
        look = look.normalize();
        // The packet carries the player's entity id and the unit horizontal direction as two
        // floats.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new LightningFlashPacket(
                player.getId(), (float) look.x, (float) look.z));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    /// A coating hook's location: the qi channel carrying it and the lookup
    /// on its element definition.
    private enum Hook {
        /**
         * Each hook's channel decides whose shown element is read, and the function picks that
         * hook's definition from the element.
         */
        BODY_ON_HIT(QiCoatingChannel.BODY, QiCoatingElement::bodyOnHit),
        BODY_ON_HURT(QiCoatingChannel.BODY, QiCoatingElement::bodyOnHurt),
        EXTERNAL_ON_HIT(QiCoatingChannel.EXTERNAL, QiCoatingElement::externalOnHit);

        private final QiCoatingChannel channel;
        private final Function<QiCoatingElement, Optional<QiCoatingElement.Hook>> definition;

        Hook(
                QiCoatingChannel channel,
                Function<QiCoatingElement, Optional<QiCoatingElement.Hook>> definition) {
            this.channel = channel;
            this.definition = definition;
        }
    }

    /**
     * Cooldowns are keyed per player and per hook, so the three hooks cool down independently.
     */
    private record HookKey(UUID player, Hook hook) {
    }

    /**
     * Stores the entity id rather than the entity, so isMeleeHit compares ids.
     */
    private record Swing(int targetId, long gameTime) {
    }

    /// Server event hooks: records swings, runs hit hooks, ticks the
    /// lightning flash, logs spear hits and forgets players on logout.
    @EventBusSubscriber(modid = "ascension")
    public static final class ServerEvents {

        @SubscribeEvent
        public static void onAttackEntity(AttackEntityEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Recorded on the attack event, before damage, so the damage handler can match it
                // on the same tick.
                MELEE_SWINGS.put(player.getUUID(), new Swing(event.getTarget().getId(), player.level().getGameTime()));
            }
        }

        @SubscribeEvent
        public static void onDamaged(RPGEngineEntityDamagedEvent.Post event) {
            // Hooks run on the server only.
            if (event.getEntity().level().isClientSide()) {
                return;
            }
            QiCoatingService.onDamaged(event.getEntity(), event.getSource(), event.getDamage());
        }

        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                tickLightningFlash(player);
            }
        }

        /// Debug log of what a player's spear hit dealt.
        @SubscribeEvent
        public static void onSpearHit(LivingDamageEvent.Post event) {
            // Only spear damage whose source entity is a server player is logged.
            if (!event.getSource().is(DamageTypes.SPEAR)
                    || !(event.getSource().getEntity() instanceof ServerPlayer player)) {
                return;
            }
            var speed = player.getKnownSpeed();
            // The final flashing value is true for six ticks after a flash: a flash on tick 2000
            // sets ready at 2050, and 2050 − 50 + 6 = 2006, so ticks 2000 to 2005 log true.
            AscensionCraft.LOGGER.info("[spear flash debug] {} hit {} with {}: {} damage before the damage pipeline, {} taken from health (speed {} b/s, flashing {})",
                    player.getName().getString(),
                    event.getEntity().getName().getString(),
                    player.getMainHandItem().getHoverName().getString(),
                    event.getOriginalDamage(),
                    event.getHealthDamage(),
                    String.format("%.1f", speed.length() * 20),
                    player.level().getGameTime()
                            < FLASH_READY_AT.getOrDefault(player.getUUID(), Long.MIN_VALUE) - FLASH_COOLDOWN_TICKS
                                    + 6L);
        }

        @SubscribeEvent
        public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            Player player = event.getEntity();
            if (player.level().isClientSide()) {
                return;
            }
            // Clears every per-player map; hook cooldowns are keyed by player and hook, so they
            // are filtered by player instead of removed by key.
            FLASHED_THIS_HOLD.remove(player.getUUID());
            FLASH_READY_AT.remove(player.getUUID());
            MELEE_SWINGS.remove(player.getUUID());
            HOOK_READY_AT.keySet().removeIf(key -> key.player().equals(player.getUUID()));
        }
    }
}
