/*
 * Tracks, per player, the controlled sword entities spawned by the single- and twin-sword control
 * skills and keeps them in step with the player's cast. pulse is called during a cast to spawn any
 * missing swords and steer them, while the event handlers gate the cast start, recall swords when
 * the cast ends, block melee while a sword is out, and recall or drop groups on tick, logout and
 * dimension change. All state lives in ACTIVE, one SwordGroup per player UUID holding at most one
 * sword per hand plus the skill that created it. Once any sword starts recalling, the tick handler
 * invalidates the cast and recalls the rest, and a new control cast is refused until every sword
 * has been pruned.
 */
package net.dorrinor.ascension.impl.core.skill.castable;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.event.skill.SkillCastEvent;
import net.dorrinor.ascension.common.entities.AscEntities;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;
import net.dorrinor.ascension.common.util.ModTags;
import net.dorrinor.ascension.skill_casting.SkillCaster;

@EventBusSubscriber(modid = "ascension")
public final class SwordControlService {
    public static final Identifier SKILL = AscensionCraft.prefix("castable/sword_control");
    public static final Identifier TWIN_SKILL = AscensionCraft.prefix("castable/twin_sword_control");
    /**
     * One group per player UUID; a concurrent map because it is read from pulse, adjustDistance
     * and several event handlers.
     */
    private static final Map<UUID, SwordGroup> ACTIVE = new ConcurrentHashMap<>();

    private SwordControlService() {
    }

    public static boolean isControlSkill(Identifier skill) {
        return SKILL.equals(skill) || TWIN_SKILL.equals(skill);
    }

    public static void pulse(LivingEntity user, double distance, int swords, double precision, double twinGap) {
        if (!(user instanceof ServerPlayer player)) return;
        SkillCaster caster = SkillCaster.getExisting(player);
        Identifier skill = caster == null ? null : caster.getCastingSkill();
        if (!isControlSkill(skill)) return;
        // The sword count is forced into 1..2, so 0 gives one sword and 3 gives two.
        int desired = Math.clamp(swords, 1, 2);
        SwordGroup group = ACTIVE.computeIfAbsent(player.getUUID(), ignored -> new SwordGroup(skill));
        group.prune(player);
        // A group made by the other control skill is left untouched, and no swords are spawned or
        // steered while any is recalling, because the tick handler is already tearing that group
        // down.
        if (!group.skill.equals(skill) || group.anyRecalling()) return;
        if (desired == 2 && !bothHandsHaveSwords(player)) {
            group.recall();
            return;
        }
        // In single mode an existing sword keeps its hand (the first EnumMap key, MAIN_HAND before
        // OFF_HAND), so it does not switch hands mid-cast; a free hand is only searched for when
        // the group is empty.
        InteractionHand controlHand = desired == 2 ? InteractionHand.MAIN_HAND
                : (group.swords.isEmpty() ? swordHand(player) : group.swords.keySet().iterator().next());
        if (controlHand == null) {
            group.recall();
            return;
        }
        InteractionHand[] hands = desired == 2 ? new InteractionHand[]{InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND}
                : new InteractionHand[]{controlHand};

        for (InteractionHand hand : hands) {
            ControlledSwordEntity sword = group.swords.get(hand);
            if (sword == null) {
                // Twin swords sit half the gap to either side: with twinGap 2.0 the main-hand
                // sword gets -1.0 and the off-hand sword +1.0, while a single sword stays centred
                // at 0.
                double side = desired == 2 ? (hand == InteractionHand.MAIN_HAND ? -0.5D : 0.5D) * twinGap : 0.0D;
                sword = new ControlledSwordEntity(AscEntities.CONTROLLED_SWORD.get(), player.level(), player, hand, side);
                // If the level rejects the spawn, the whole group is recalled and the pulse stops;
                // swords already added in this loop stay in the group and return with it.
                if (!player.level().addFreshEntity(sword)) {
                    group.recall();
                    return;
                }
                group.swords.put(hand, sword);
            }
        }

        for (var entry : group.swords.entrySet()) {
            // In single mode a sword held for any hand other than the control hand is sent back
            // instead of steered.
            if (desired == 1 && entry.getKey() != controlHand) {
                entry.getValue().recall();
                continue;
            }
            double side = desired == 2 ? (entry.getKey() == InteractionHand.MAIN_HAND ? -0.5D : 0.5D) * twinGap : 0.0D;
            // Precision only applies to twin swords; a single sword always gets 1.0.
            entry.getValue().command(player, distance, side, desired == 2 ? precision : 1.0D);
        }
    }

    /**
     * Direction 0 does nothing; otherwise only swords of the group matching the current cast skill
     * move, and removed, recalling or other-dimension swords are skipped.
     */
    public static void adjustDistance(ServerPlayer player, int direction) {
        if (direction == 0) return;
        SkillCaster caster = SkillCaster.getExisting(player);
        if (caster == null || !isControlSkill(caster.getCastingSkill())) return;
        SwordGroup group = ACTIVE.get(player.getUUID());
        if (group == null || !group.skill.equals(caster.getCastingSkill())) return;
        group.swords.values().forEach(sword -> {
            if (!sword.isRemoved() && !sword.isRecalling() && sword.level() == player.level()) sword.adjustDistance(direction);
        });
    }

    private static InteractionHand swordHand(Player player) {
        if (player.getMainHandItem().is(ModTags.Items.CONTROLLABLE_SWORDS)) return InteractionHand.MAIN_HAND;
        if (player.getOffhandItem().is(ModTags.Items.CONTROLLABLE_SWORDS)) return InteractionHand.OFF_HAND;
        return null;
    }

    private static boolean bothHandsHaveSwords(Player player) {
        return player.getMainHandItem().is(ModTags.Items.CONTROLLABLE_SWORDS)
                && player.getOffhandItem().is(ModTags.Items.CONTROLLABLE_SWORDS);
    }

    private static void recall(Player player) {
        SwordGroup group = ACTIVE.get(player.getUUID());
        if (group != null) group.recall();
    }

    /**
     * Refuses a new control cast while swords from an earlier one still exist after pruning; an
     * emptied group is dropped with the two-argument remove so a group replaced meanwhile is kept.
     * Twin casts then need swords in both hands, single casts in either.
     */
    @SubscribeEvent
    public static void onCastStart(SkillCastEvent.Start.Pre event) {
        if (!isControlSkill(event.getSkill()) || !(event.getCaster() instanceof ServerPlayer player)) return;
        SwordGroup group = ACTIVE.get(player.getUUID());
        if (group != null) {
            group.prune(player);
            if (!group.swords.isEmpty()) {
                event.setCanceled(true);
                player.sendOverlayMessage(Component.translatable("ascension.skill.sword_control.returning"));
                return;
            }
            ACTIVE.remove(player.getUUID(), group);
        }
        boolean ready = TWIN_SKILL.equals(event.getSkill()) ? bothHandsHaveSwords(player) : swordHand(player) != null;
        if (!ready) {
            event.setCanceled(true);
            player.sendOverlayMessage(Component.translatable(TWIN_SKILL.equals(event.getSkill())
                    ? "ascension.skill.twin_sword_control.requires_swords"
                    : "ascension.skill.sword_control.requires_sword"));
        }
    }

    @SubscribeEvent
    public static void onCastEnd(SkillCastEvent.End event) {
        // The group stays in ACTIVE after the recall; the tick handler removes it once every sword
        // has been pruned.
        if (isControlSkill(event.getSkill()) && event.getCaster() instanceof Player player) recall(player);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide()) {
            SwordGroup group = ACTIVE.get(player.getUUID());
            // Melee is cancelled only while at least one sword is out and not yet returning.
            if (group != null && group.swords.values().stream().anyMatch(sword -> !sword.isRemoved() && !sword.isRecalling())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        SwordGroup group = ACTIVE.get(player.getUUID());
        if (group == null) return;
        group.prune(player);
        if (group.swords.isEmpty()) {
            ACTIVE.remove(player.getUUID(), group);
            return;
        }
        // One returning sword ends the whole cast: the cast is invalidated and the partner sword
        // is recalled too.
        if (group.anyRecalling()) {
            SkillCaster caster = SkillCaster.getExisting(player);
            if (caster != null && isControlSkill(caster.getCastingSkill())) caster.invalidateCast();
            group.recall();
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Swords are told to return first, then the group is discarded so nothing tracks them
        // afterwards.
        if (!event.getEntity().level().isClientSide()) {
            recall(event.getEntity());
            ACTIVE.remove(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Same teardown as logout, since prune would otherwise drop swords left in the old
        // dimension without recalling them.
        if (!event.getEntity().level().isClientSide()) {
            recall(event.getEntity());
            ACTIVE.remove(event.getEntity().getUUID());
        }
    }

    /**
     * Swords of one player's control cast, keyed by the hand they came from, tagged with the skill
     * that spawned them.
     */
    private static final class SwordGroup {
        private final Identifier skill;
        private final EnumMap<InteractionHand, ControlledSwordEntity> swords = new EnumMap<>(InteractionHand.class);

        private SwordGroup(Identifier skill) {
            this.skill = skill;
        }

        private void prune(Player player) {
            // Drops swords that are removed or in a different level than the player, so callers
            // only see live, reachable swords.
            swords.values().removeIf(sword -> sword.isRemoved() || sword.level() != player.level());
        }

        private boolean anyRecalling() {
            return swords.values().stream().anyMatch(ControlledSwordEntity::isRecalling);
        }

        private void recall() {
            swords.values().forEach(sword -> {
                // Removed swords are skipped, since prune may not yet have run this tick.
                if (!sword.isRemoved()) sword.recall();
            });
        }
    }
}
