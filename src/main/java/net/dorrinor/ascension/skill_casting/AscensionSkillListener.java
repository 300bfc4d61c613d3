/*
 * Drives skill casting from entity ticks and damage events. For a player, each post-tick turns a
 * fresh press of the cast action into a cast of the selected slot and then ticks the caster. Other
 * living entities only have a caster ticked if one already exists. Damage, once applied, is passed
 * to any existing caster.
 */
package net.dorrinor.ascension.skill_casting;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastingSkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillSlot;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.zenithlib.common.ZenithAttachments;

/**
 * The cast loop. Pressing the cast input (the action {@link #skillCast}, held through the entity's
 * action manager) starts a cast of the player's selected hot bar skill; every caster's cast is
 * ticked on its own entity tick, and damage taken during a cast is reported to it.
 */
@EventBusSubscriber(modid = "ascension")
public final class AscensionSkillListener {
    /**
     * The cast input action; the same action the casts read as held.
     */
    public static final Identifier skillCast = CastingSkillInstance.CAST_INPUT;

    private AscensionSkillListener() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity instanceof Player player) {
            tickPlayer(player);
            return;
        }
        // Non-players never get a caster created here; only one that already exists is ticked.
        SkillCaster caster = SkillCaster.getExisting(entity);
        if (caster != null) caster.tick();
    }

    private static void tickPlayer(Player player) {
        SkillCastHandler handler = player.getData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER);
        boolean held = player.getData(ZenithAttachments.ACTION_MANAGER).isActive(skillCast);
        SkillCaster caster = SkillCaster.of(player);
        // A press starts the selected skill; holding the input on casts it only once.
        if (held && !handler.wasInputHeld() && caster.getCasting() == null
                && (!player.level().isClientSide() || player.isLocalPlayer())) {
            // Reached only on the server, or for the local player's own copy on a client, and only
            // with no cast running. An empty selected slot gives null, so nothing starts.
            SkillSlot<?, ?> slot = handler.getSelectedSkillSlot();
            if (slot != null) caster.startCast(slot.createCast(player.level().registryAccess()));
        }
        // Stored after the start check so the next tick compares against this tick's state. A held
        // input stays true and starts nothing until it is released and pressed again.
        handler.setInputHeld(held);
        caster.tick();
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        SkillCaster caster = SkillCaster.getExisting(event.getEntity());
        // getNewDamage is the amount left after reductions; entities without a caster report
        // nothing.
        if (caster != null) caster.recordDamage(event.getNewDamage());
    }
}
