package net.dorrinor.ascension.impl.core.skill.passive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.network.DualWieldStatePayload;
import net.dorrinor.ascension.network.OffhandCooldownPayload;

/**
 * Server-side dual wielding. It syncs the active state to each client, records each player's last
 * hit so alternating hands can clear i-frames, and resolves off-hand swings by temporarily
 * exchanging the hands.
 */
@EventBusSubscriber(modid = "ascension")
public final class DualWielding {
    /**
     * In game ticks. shouldBypass accepts an elapsed time from 0 to 10 inclusive.
     */
    private static final int I_FRAME_WINDOW = 10;

    private DualWielding() {}

    /**
     * The last active state sent to each player. A missing entry forces a send on the next check.
     */
    private static final Map<UUID, Boolean> SENT = new HashMap<>();
    private static final Map<UUID, Long> LAST_OFFHAND_ATTACK = new HashMap<>();
    private static final Map<UUID, LastHit> LAST_HIT = new HashMap<>();

    /**
     * True only while offhandAttack runs player.attack. This stops the AttackEntityEvent it fires
     * from being booked as a main-hand hit.
     */
    private static boolean inOffhandAttack;

    /** A player's most recent hit, only used to know whether the next swing targets the same entity. */
    private record LastHit(int targetId, boolean offhand, long time) {}

    public static boolean isActive(Player player) {
        if (!DualWieldAccess.available()) {
            return false;
        }
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        if (source == null) {
            return false;
        }
        List<PassiveSkillService.Entry<PassiveModifiers.DualWield>> entries =
                PassiveSkillService.modifiers(source, player.registryAccess(), PassiveModifiers.DualWield.class);
        if (entries.isEmpty()) {
            return false;
        }
        // Both hands must match some weapon entry. An empty hand counts only where an entry sets
        // emptyHand.
        return handAccepted(source, entries, player.getMainHandItem())
                && handAccepted(source, entries, player.getOffhandItem());
    }

    private static boolean handAccepted(OriginSource source,
                                        List<? extends PassiveSkillService.Entry<PassiveModifiers.DualWield>> entries,
                                        ItemStack stack) {
        for (PassiveSkillService.Entry<PassiveModifiers.DualWield> entry : entries) {
            for (PassiveModifiers.DualWield.Weapon weapon : entry.modifier().weapons()) {
                // A weapon gated to a path only counts when that path is present on this origin
                if (weapon.path().isPresent() && AscensionOriginSourceHelper.getPathInstance(source, weapon.path().get()) == null) {
                    continue;
                }
                // A weapon without a tag never matches a non-empty stack.
                if (stack.isEmpty() ? weapon.emptyHand()
                        : weapon.tag().isPresent() && stack.is(TagKey.create(Registries.ITEM, weapon.tag().get()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The check runs only on the server and only every 5 ticks.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 5 != 0) {
            return;
        }
        boolean active = isActive(player);
        Boolean previous = SENT.put(player.getUUID(), active);
        // A null previous value means no state has been sent since login, so the first check
        // always syncs.
        if (previous == null || previous != active) {
            PacketDistributor.sendToPlayer(player, new DualWieldStatePayload(active));
            // Sync the off-hand cooldown whenever the state changes.
            PacketDistributor.sendToPlayer(player, new OffhandCooldownPayload(active ? remainingCooldown(player) : 0));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID();
        SENT.remove(uuid);
        LAST_OFFHAND_ATTACK.remove(uuid);
        LAST_HIT.remove(uuid);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        UUID uuid = event.getEntity().getUUID();
        // SENT is kept, so a respawn resends state only if it actually changed. The swing and hit
        // timers start fresh.
        LAST_OFFHAND_ATTACK.remove(uuid);
        LAST_HIT.remove(uuid);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Off-hand swings run their own i-frame bypass and LAST_HIT bookkeeping inside offhandAttack.
        if (inOffhandAttack || !(event.getEntity() instanceof ServerPlayer player) || !isActive(player)) {
            return;
        }
        Entity target = event.getTarget();
        boolean bypass = shouldBypass(player, target, false);
        if (bypass) {
            DualWieldAccess.clearIFrames(target);
        }
        LAST_HIT.put(player.getUUID(), new LastHit(target.getId(), false, player.level().getGameTime()));
    }

    /** True when the previous hit struck the same entity with the other hand within the i-frame window. */
    private static boolean shouldBypass(ServerPlayer player, Entity target, boolean offhand) {
        LastHit last = LAST_HIT.get(player.getUUID());
        // Only a hit with the other hand on the same entity id qualifies. Two swings with the same
        // hand never bypass.
        if (last == null || last.offhand() == offhand || last.targetId() != target.getId()) {
            return false;
        }
        long elapsed = player.level().getGameTime() - last.time();
        // A negative elapsed time, with game time behind the recorded hit, never bypasses.
        return elapsed >= 0 && elapsed <= I_FRAME_WINDOW;
    }

    /**
     * Resolves an off-hand swing server-side. The cooldown is vanilla's own, read and written through the
     * {@code attackStrengthTicker} accessor. Vanilla main-hand logic runs unchanged by exchanging the two hands
     * for only the duration of the attack. Attribute modifiers are swapped in the same step so each hand attacks
     * with its own weapon's damage.
     */
    public static void offhandAttack(ServerPlayer player, int targetId) {
        if (!isActive(player)) {
            return;
        }
        // The swing animation plays even when the swing hits nothing; a negative targetId is a
        // miss.
        player.swing(InteractionHand.OFF_HAND, false);
        if (targetId < 0) {
            return;
        }
        ServerLevel level = player.level();
        Entity target = level.getEntity(targetId);
        // The range check allows 1.0 extra beyond the player's entity interaction range.
        if (target == null || target == player || !target.isAttackable() || !player.isWithinEntityInteractionRange(target, 1.0)) {
            return;
        }
        // The off-hand ticker is the number of ticks since the last off-hand swing. With no
        // recorded swing the default yields 100000 (fully charged). A swing 12 ticks ago yields
        // 12. The cap keeps the long difference within int.
        long now = level.getGameTime();
        UUID uuid = player.getUUID();
        // Ticks since the last off-hand swing, capped
        int offhandTicker = (int) Math.min(100_000L, now - LAST_OFFHAND_ATTACK.getOrDefault(uuid, now - 100_000L));
        int mainTicker = DualWieldAccess.get(player);
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // This is decided before LAST_HIT is overwritten below, so it compares against the
        // previous hit.
        boolean bypass = shouldBypass(player, target, true);
        // Items, modifiers and the ticker are all swapped before attacking. The finally block
        // undoes them in reverse: items, then modifiers, then the ticker.
        shiftModifiers(player, main, off);
        player.setItemSlot(EquipmentSlot.MAINHAND, off, true);
        player.setItemSlot(EquipmentSlot.OFFHAND, main, true);
        // Vanilla scales attack damage by attack strength from this ticker, so the off-hand
        // charges on its own timer. The main-hand value saved above is restored afterwards.
        DualWieldAccess.set(player, offhandTicker);
        inOffhandAttack = true;
        try {
            if (bypass) {
                try (DualWieldAccess.IFrames ignored = DualWieldAccess.bypassIFrames(target)) {
                    player.attack(target);
                }
            } else {
                player.attack(target);
            }
            // Bookkeeping happens only when attack returns normally. offhandDelay is read while
            // the hands are still swapped, so attack speed reflects the off-hand weapon.
            LAST_HIT.put(uuid, new LastHit(target.getId(), true, now));
            LAST_OFFHAND_ATTACK.put(uuid, now);
            // Tell the client the offhand cooldown the player just started
            PacketDistributor.sendToPlayer(player, new OffhandCooldownPayload(offhandDelay(player)));
        } finally {
            // Runs even when attack throws, so the player never keeps swapped items, modifiers or
            // ticker.
            inOffhandAttack = false;
            player.setItemSlot(EquipmentSlot.MAINHAND, main, true);
            player.setItemSlot(EquipmentSlot.OFFHAND, off, true);
            shiftModifiers(player, off, main);
            DualWieldAccess.set(player, mainTicker);
        }
    }

    /** The full attack delay, in ticks, for the player's current off-hand weapon. */
    private static int offhandDelay(Player player) {
        double speed = Math.max(0.1D, player.getAttributeValue(Attributes.ATTACK_SPEED));
        // Example: speed 1.6 gives 20 / 1.6 = 12.5, rounded up to 13 ticks. The 0.1 floor caps the
        // delay at 200 ticks and avoids dividing by zero.
        return (int) Math.ceil(20.0D / speed);
    }

    /**
     * How many ticks remain on the player's off-hand cooldown right now, derived from the last swing and the
     * current attack-speed attribute. Zero means the off-hand is ready.
     */
    private static int remainingCooldown(ServerPlayer player) {
        Long last = LAST_OFFHAND_ATTACK.get(player.getUUID());
        if (last == null) {
            return 0;
        }
        long elapsed = player.level().getGameTime() - last;
        // Example: delay 13 with the last swing 5 ticks ago leaves 8. Once elapsed passes the
        // delay the result stays at 0.
        int delay = (int) Math.ceil(20.0D / Math.max(0.1D, player.getAttributeValue(Attributes.ATTACK_SPEED)));
        return (int) Math.max(0L, delay - elapsed);
    }

    /**
     * Removes the modifiers of {@code from} and grants the modifiers of {@code to} on the player's live
     * attribute instances. Only main-hand-slot modifiers are swapped.
     */
    private static void shiftModifiers(Player player, ItemStack from, ItemStack to) {
        // Only main-hand slot modifiers are moved, since each stack is about to occupy (or leave)
        // the main hand.
        from.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            AttributeInstance instance = player.getAttributes().getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(modifier.id());
            }
        });
        to.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            AttributeInstance instance = player.getAttributes().getInstance(attribute);
            if (instance != null) {
                // Removing first lets the add go through even when the same modifier id is already
                // applied; the attribute instance rejects a duplicate id.
                instance.removeModifier(modifier.id());
                instance.addTransientModifier(modifier);
            }
        });
    }
}
