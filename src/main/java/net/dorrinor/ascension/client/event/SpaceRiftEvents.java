/*
 * Client-side hooks that draw the open space rifts after the level each frame, send clicks aimed
 * at a rift to the server, and register the /rift commands. The commands work out a rift's center,
 * facing and up hint from the player's view before opening it in SpaceRiftClientState. Opening a
 * rift plays a sound at once and queues a glass-break sound in PENDING_SHATTERS, which
 * onClientTick plays once its deadline passes. Logging out empties both that queue and the client
 * rift state.
 */
package net.dorrinor.ascension.client.event;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.dorrinor.ascension.client.renderer.SpaceRiftRenderer;
import net.dorrinor.ascension.client.visual.SpaceRiftClientState;
import net.dorrinor.ascension.network.SpaceRiftInteractPayload;

import org.joml.Matrix4f;

/**
 * Client-side space rift hooks:
 *
 *   - {@code /rift} client command. Without a placement it opens an angled rift
 *     ahead of and above the player. {@code /rift front} places the portal 6
 *     blocks ahead, lifted clear of the ground; {@code /rift above} places it
 *     15 blocks straight overhead. Optional radius and seconds overrides are
 *     supported.
 *   - renders every active rift after the level
 *   - right-click / left-click on a portal sends {@link SpaceRiftInteractPayload}
 *     to the server
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class SpaceRiftEvents {

    /**
     * Used when /rift is run without a radius, or without a seconds value.
     */
    private static final float DEFAULT_RADIUS = 3.0F;
    private static final float DEFAULT_DURATION = 10.0F;

    private static final double FRONT_DISTANCE = 6.0;
    private static final double FRONT_MIN_LIFT = 1.0;
    private static final double FRONT_GROUND_CLEARANCE = 0.5;
    private static final double ABOVE_DISTANCE = 15.0;
    private static final double CLICK_REACH = 6.0;

    /**
     * Filled by playOpenSounds, drained by onClientTick once each entry is due, and emptied on
     * logout.
     */
    private static final List<PendingShatter> PENDING_SHATTERS = new ArrayList<>();

    /**
     * atNanos is a System.nanoTime() deadline, so it is compared only against later nanoTime()
     * readings.
     */
    private record PendingShatter(Vec3 center, long atNanos) {}

    private SpaceRiftEvents() {}

    @SubscribeEvent
    public static void onAfterLevel(RenderLevelStageEvent.AfterLevel event) {
        // Both matrices are passed to the renderer as new JOML copies, not as the event's own
        // instances.
        SpaceRiftRenderer.renderRifts(
                new Matrix4f(event.getModelViewMatrix()),
                new Matrix4f(event.getLevelRenderState().cameraRenderState.projectionMatrix)
        );
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Skips the clock read and the world lookup on the common tick where nothing is queued.
        if (PENDING_SHATTERS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        long now = System.nanoTime();
        // An explicit iterator lets due entries be removed in the middle of the scan without a
        // ConcurrentModificationException.
        Iterator<PendingShatter> iterator = PENDING_SHATTERS.iterator();
        while (iterator.hasNext()) {
            PendingShatter shatter = iterator.next();
            // Entries that are not yet due stay queued, and the scan continues because later
            // entries may already be due.
            if (now < shatter.atNanos()) {
                continue;
            }
            // A due entry is removed even when no level is loaded, so its sound is dropped and not
            // kept for later.
            iterator.remove();
            if (minecraft.level != null) {
                // Plays only on this client at volume 2.0 and pitch 0.55, a lower pitch than
                // normal glass breaking.
                minecraft.level.playLocalSound(shatter.center().x, shatter.center().y, shatter.center().z,
                        SoundEvents.GLASS_BREAK, SoundSource.AMBIENT, 2.0F, 0.55F, false);
            }
        }
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // Only use and attack clicks can hit a rift. Other interaction keys pass through
        // untouched.
        if (!event.isUseItem() && !event.isAttack()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        // Finds a rift within CLICK_REACH (6 blocks) along the look ray from the eye. Null means
        // no rift was hit, and vanilla handles the click.
        SpaceRiftClientState.Pick pick = SpaceRiftClientState.get()
                .pickInteractable(eye, player.getLookAngle(), CLICK_REACH);
        if (pick == null) {
            return;
        }

        // Don't intercept clicks aimed at an entity or block that is nearer
        // than the portal.
        HitResult hit = minecraft.hitResult;
        // Example: a block hit at 3 blocks and a rift at 5 blocks returns here, so the block gets
        // the click. With a MISS or a farther hit, the rift takes it.
        if (hit != null
                && hit.getType() != HitResult.Type.MISS
                && hit.getLocation().distanceTo(eye) < pick.distance()) {
            return;
        }

        // Only the rift id goes to the server. Cancelling stops vanilla from also using or
        // attacking, and setSwingHand still plays the arm swing.
        ClientPacketDistributor.sendToServer(new SpaceRiftInteractPayload(pick.id()));
        event.setSwingHand(true);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Stops queued sounds and known rifts from carrying over into the next world or server.
        PENDING_SHATTERS.clear();
        SpaceRiftClientState.get().clear();
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Bare /rift runs the angled placement. The front and above literals are children of it,
        // and each carries the same radius and seconds argument chain.
        LiteralArgumentBuilder<CommandSourceStack> root = withSizeArguments(
                Commands.literal("rift"), Placement.ANGLED);
        root.then(withSizeArguments(Commands.literal("front"), Placement.FRONT));
        root.then(withSizeArguments(Commands.literal("above"), Placement.ABOVE));
        // Client-side dispatcher: registered commands are visible only locally.
        event.getDispatcher().register(root);
    }

    private enum Placement {
        ANGLED,
        FRONT,
        ABOVE
    }

    /**
     * Builds three executable forms: no arguments uses both defaults, radius alone uses the
     * default duration, and radius plus seconds uses both. Brigadier rejects a radius outside 0.5
     * to 32 or seconds outside 3 to 120 before openRift runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> withSizeArguments(
            LiteralArgumentBuilder<CommandSourceStack> node, Placement placement
    ) {
        return node
                .executes(context -> openRift(placement, DEFAULT_RADIUS, DEFAULT_DURATION))
                .then(Commands.argument("radius", FloatArgumentType.floatArg(0.5F, 32.0F))
                        .executes(context -> openRift(placement, radius(context), DEFAULT_DURATION))
                        .then(Commands.argument("seconds", FloatArgumentType.floatArg(3.0F, 120.0F))
                                .executes(context -> openRift(
                                placement, radius(context), FloatArgumentType.getFloat(context, "seconds")))));
    }

    private static float radius(CommandContext<CommandSourceStack> context) {
        return FloatArgumentType.getFloat(context, "radius");
    }

    /**
     * Returns 0 when no player or level is loaded, so the command counts as failed. It returns 1
     * after a rift is opened.
     */
    private static int openRift(Placement placement, float radius, float seconds) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return 0;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The look vector is flattened onto the horizontal plane. Looking straight up or down
        // leaves almost no length, so the code falls back to +Z instead of normalizing a near-zero
        // vector.
        Vec3 forward = new Vec3(look.x, 0.0, look.z);
        forward = forward.lengthSqr() > 0.0001 ? forward.normalize() : new Vec3(0.0, 0.0, 1.0);
        Vec3 worldUp = new Vec3(0.0, 1.0, 0.0);

        Vec3 center;
        Vec3 facing;
        Vec3 upHint;
        switch (placement) {
            case FRONT -> {
                // The lift compensates for where the player's eye sits above
                // their feet plus a small ground-clearance margin, so even
                // small portals at low height are not embedded in the floor.
                double eyeHeight = eye.y - player.getY();
                // Example with an eye height of 1.62: radius 3 gives 3 + 0.5 - 1.62 = 1.88, so the
                // center is raised 1.88. Radius 1 gives -0.12, so the 1.0 minimum applies.
                double lift = Math.max(FRONT_MIN_LIFT, radius + FRONT_GROUND_CLEARANCE - eyeHeight);
                center = eye.add(forward.scale(FRONT_DISTANCE)).add(0.0, lift, 0.0);
                // The portal faces back toward the player.
                facing = forward.reverse();
                upHint = worldUp;
            }
            case ABOVE -> {
                center = eye.add(0.0, ABOVE_DISTANCE, 0.0);
                facing = worldUp.reverse(); // looking down
                // The world up direction would be parallel to the downward facing, so the
                // horizontal forward serves as the up hint.
                upHint = forward;
            }
            default -> {
                // Larger rifts sit farther out and higher. Radius 3 puts the center 6.8 blocks
                // forward and 4.2 blocks up, tilted by facing straight at the eye. The facing
                // vector is left unnormalized.
                center = eye.add(forward.scale(radius * 1.6 + 2.0)).add(0.0, radius * 0.9 + 1.5, 0.0);
                facing = eye.subtract(center);
                upHint = worldUp;
            }
        }

        // The rift is tied to the dimension the player is currently in.
        SpaceRiftClientState.get().open(
                minecraft.level.dimension().identifier(),
                center,
                facing,
                upHint,
                radius,
                seconds);
        playOpenSounds(center);
        return 1;
    }

    /**
     * Public, so other code can reuse the open sound. It plays the beacon-deactivate sound now and
     * queues a glass break at the same spot about 1.1 seconds later.
     */
    public static void playOpenSounds(Vec3 center) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        minecraft.level.playLocalSound(
                center.x, center.y, center.z,
                SoundEvents.BEACON_DEACTIVATE, SoundSource.AMBIENT,
                2.0F, 0.5F, false);
        PENDING_SHATTERS.add(new PendingShatter(center, System.nanoTime() + 1100000023L));
    }
}
