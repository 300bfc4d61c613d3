package net.dorrinor.ascension.client.combat;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.dorrinor.ascension.network.OffhandAttackPayload;

/**
 * Turns presses of the use key into off-hand swings while dual-wielding,
 * one swing per press.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class DualWieldClientEvents {
    /**
     * Set by the raw input handlers and consumed by onInteraction. It is also cleared on key
     * release and on logout.
     */
    private static boolean usePressed;

    private DualWieldClientEvents() {
    }

    private static boolean isUseKey(InputConstants.Type type, int code) {
        var bound = Minecraft.getInstance().options.keyUse.getKey();
        return bound.getType() == type && bound.getValue() == code;
    }

    /**
     * Remembers a fresh press of a mouse-bound use key; the swing itself is
     * performed in {@link #onInteraction}.
     */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (event.getAction() == org.lwjgl.glfw.GLFW.GLFW_PRESS
                && isUseKey(InputConstants.Type.MOUSE, event.getButton())) {
            usePressed = true;
        }
    }

    /** Same as {@link #onMouseButton} for a keyboard-bound use key. */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (event.getAction() == org.lwjgl.glfw.GLFW.GLFW_PRESS
                && isUseKey(InputConstants.Type.KEYSYM, event.getKey())) {
            usePressed = true;
        }
    }

    /**
     * While dual-wielding and not aiming at a block, cancels the main-hand
     * item use and, on a fresh press with no off-hand cooldown, swings the
     * off hand and sends the attack to the server.
     */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem() || !DualWieldClientState.active()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.screen != null) {
            return;
        }
        HitResult hit = minecraft.hitResult;
        // Aiming at a block leaves vanilla use untouched, so blocks can still be used while
        // dual-wielding.
        if (hit != null && hit.getType() == HitResult.Type.BLOCK) {
            return;
        }
        // The main-hand use is cancelled even when no swing follows. Holding use while
        // dual-wielding therefore never falls through to the main-hand item.
        event.setCanceled(true);
        event.setSwingHand(false);
        // Only a press recorded by the input handlers triggers a swing;
        // holding the key does not repeat it.
        boolean fresh = usePressed;
        usePressed = false;
        if (!fresh) {
            return;
        }
        // A fresh press made during cooldown is still consumed above, so it is lost rather than
        // queued.
        if (DualWieldClientState.offhandCooldown() > 0) {
            return;
        }
        DualWieldClientState.startOffhandSwing();
        minecraft.player.swing(InteractionHand.OFF_HAND);
        // The server receives -1 when the crosshair is not on an entity.
        ClientPacketDistributor.sendToServer(
                new OffhandAttackPayload(
                        hit instanceof EntityHitResult entityHit
                                ? entityHit.getEntity().getId() : -1));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Cooldown and swing advance once per client tick, after all input for that tick.
        DualWieldClientState.tick();
        // Drops an unused press once the use key is released.
        if (!Minecraft.getInstance().options.keyUse.isDown()) {
            usePressed = false;
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears both states so nothing carries into the next session.
        DualWieldClientState.reset();
        usePressed = false;
    }
}
