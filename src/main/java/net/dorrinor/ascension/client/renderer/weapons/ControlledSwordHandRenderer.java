/*
 * Client event handlers that stop a player's held sword from drawing while that sword is out as a
 * controlled sword. hiddenHands scans nearby ControlledSwordEntity instances and collects the
 * hands whose sword each one hides for the player. onRenderPlayer uses that set to clear item and
 * arm pose in the third-person render state, and onRenderHand cancels the first-person hand
 * render. The handlers keep no state and recompute the set on every event.
 */
package net.dorrinor.ascension.client.renderer.weapons;

import java.util.EnumSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;

/** Keeps the controlled sword out of the wielder's body and hand-held presentations. */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class ControlledSwordHandRenderer {
    private ControlledSwordHandRenderer() {}

    /** The hands whose held sword is currently out as a nearby controlled sword. */
    private static EnumSet<InteractionHand> hiddenHands(Player player) {
        EnumSet<InteractionHand> hidden = EnumSet.noneOf(InteractionHand.class);
        if (player == null || player.level() == null) {
            return hidden;
        }
        for (ControlledSwordEntity sword : player.level().getEntitiesOfClass(
                ControlledSwordEntity.class, new AABB(player.blockPosition()).inflate(64.0))) {
            if (sword.hidesHeldSword(player)) {
                hidden.add(sword.swordHand());
            }
            // Only two hands exist, so once both are hidden the scan can stop.
            if (hidden.size() == 2) {
                break;
            }
        }
        return hidden;
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre<?> event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // The render state carries only an entity id, so the entity is looked up in the client
        // level to reach the player's main arm and nearby swords.
        Entity entity = level.getEntity(event.getRenderState().id);
        if (!(entity instanceof Player player)) {
            return;
        }
        AvatarRenderState state = event.getRenderState();
        EnumSet<InteractionHand> hidden = hiddenHands(player);
        if (hidden.contains(InteractionHand.MAIN_HAND)) {
            // Hands are mapped to arms: for a left-handed player the main hand clears the left
            // arm, and the off hand clears the right arm.
            clearHand(state, player.getMainArm());
        }
        if (hidden.contains(InteractionHand.OFF_HAND)) {
            clearHand(state, player.getMainArm().getOpposite());
        }
    }

    private static void clearHand(AvatarRenderState state, HumanoidArm arm) {
        if (arm == HumanoidArm.RIGHT) {
            state.rightHandItemState.clear();
            // Resetting the pose as well as the item keeps the arm from holding a grip or aim pose
            // for an item that is not drawn.
            state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        } else {
            state.leftHandItemState.clear();
            state.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // A null local player yields an empty set, so nothing is cancelled.
        if (hiddenHands(Minecraft.getInstance().player).contains(event.getHand())) {
            event.setCanceled(true);
        }
    }
}
