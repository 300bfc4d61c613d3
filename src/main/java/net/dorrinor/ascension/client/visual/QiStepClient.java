package net.dorrinor.ascension.client.visual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.dorrinor.ascension.client.renderer.AfterShaderPackDraws;
import net.dorrinor.ascension.client.renderer.ModRenderTypes;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveModifiers;
import net.dorrinor.ascension.impl.core.skill.passive.QiStepService;
import net.dorrinor.ascension.network.QiStepActionPacket;

import org.jspecify.annotations.Nullable;

/**
 * Client-side movement and foothold visuals for Qi Step. Each jump and step is also reported to
 * the server.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class QiStepClient {

    /**
     * Horizontal speed at or below this, with no movement input, counts as standing still.
     */
    private static final double STILL_SPEED = 0.03;
    /**
     * Upward speed after a floor hold that counts as a jump from the floor.
     */
    private static final double JUMP_DETECT_SPEED = 0.2;
    /**
     * Blocks of clear space needed below the player before the invisible floor engages.
     */
    private static final double MIN_DROP = 1.5;
    /** Standard Minecraft jump impulse. */
    private static final double DOUBLE_JUMP_SPEED = 0.42;
    /**
     * Edge length in blocks of each square foothold.
     */
    private static final double FOOTHOLD_SIZE = 0.28;
    private static final double FOOTHOLD_LIFT = 0.01;
    private static final double FOOT_SIDE = 0.12;
    private static final int FOOTHOLD_TICKS = 30;
    /**
     * Footholds stay fully opaque until the last 15 of their 30 ticks, then fade linearly.
     */
    private static final int FOOTHOLD_FADE_TICKS = 15;
    /**
     * Added to u so footholds use their own style within the shared qiCoating render type.
     */
    private static final float FOOTHOLD_STYLE_OFFSET = 112.0F;

    // Set from the synced Qi Step state; exhaustion stops the extended movement.
    private static PassiveModifiers.@Nullable QiStep settings;
    /**
     * Cleared whenever a trip ends, so a new trip can start before the next sync.
     */
    private static boolean exhausted;

    private static double strain;
    private static boolean supported;
    private static boolean heldThisTick;
    private static double stepTravel;
    private static int nextFoot;
    private static int hoverTicks;
    private static int hoverCharge;
    /** Local knowledge that an extended step has already paid for its initial take-off. */
    private static boolean tripStarted;
    /** The previous client tick's jump-key state, used to detect a fresh mid-air press. */
    private static boolean wasJumpDown;
    private static final List<Foothold> FOOTHOLDS = new ArrayList<>();

    private QiStepClient() {
    }

    /** Applies synced settings; missing settings or exhaustion drop the current support. */
    public static void setState(PassiveModifiers.@Nullable QiStep newSettings, boolean newExhausted) {
        settings = newSettings;
        exhausted = newExhausted;
        if (newSettings == null || newExhausted) {
            supported = false;
        }
    }

    /** Spawns one foothold, or a pair either side of the position when both feet are used. */
    public static void addFootholds(Vec3 position, float yaw, boolean bothFeet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        long now = minecraft.level.getGameTime();
        if (!bothFeet) {
            FOOTHOLDS.add(new Foothold(position, yaw, now));
            return;
        }

        Vec3 side = footSide(yaw);
        FOOTHOLDS.add(new Foothold(position.add(side), yaw, now));
        FOOTHOLDS.add(new Foothold(position.subtract(side), yaw, now));
    }

    private static Vec3 footSide(float yaw) {
        // Sideways offset perpendicular to the facing direction, used for both the take-off pair
        // and later per-distance steps.
        float radians = yaw * Mth.DEG_TO_RAD;
        // Perpendicular to the facing direction: at yaw 0 this is (-0.12, 0, 0).
        return new Vec3(-Mth.cos(radians), 0.0, -Mth.sin(radians)).scale(FOOT_SIDE);
    }

    private static void resetTrip() {
        strain = 0.0;
        supported = false;
        heldThisTick = false;
        stepTravel = 0.0;
        hoverTicks = 0;
        hoverCharge = 0;
        tripStarted = false;
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Cleared every tick first, so the post-tick check only sees a hold from this tick.
        heldThisTick = false;
        if (minecraft.level == null) {
            // Footholds from a world that has been left are dropped.
            FOOTHOLDS.clear();
        }
        if (player == null || minecraft.isPaused()) {
            return;
        }
        // Sample before the stop guards so air ticks keep the key state fresh. A PRESS is a 0→1
        // transition; holding the key does not re-fire it.
        boolean jumpDown = minecraft.options.keyJump.isDown();
        boolean jumpPressed = jumpDown && !wasJumpDown;
        wasJumpDown = jumpDown;

        // Any condition that ends a trip resets the accumulated trip state, so re-activation
        // starts from a clean slate.
        if (player.onGround() || player.isInWater() || player.isInLava() || player.getAbilities().flying
            || player.isFallFlying() || player.isPassenger() || player.onClimbable() || player.isSpectator()) {
            resetTrip();
            exhausted = false;
            return;
        }
        if (settings == null) {
            return;
        }

        Vec3 velocity = player.getDeltaMovement();
        // Sneaking or exhaustion drops the floor without clearing the trip, so releasing sneak
        // resumes without a fresh drop.
        if (exhausted || player.isShiftKeyDown()) {
            supported = false;
            return;
        }

        if (!supported) {
            if (jumpPressed && !tripStarted) {
                // Mid-air first press ("double jump"): pay the jump cost once and spawn the take-off pair.
                tripStarted = true;
                strain += settings.jumpStrain();
                // Replace rather than add to the vertical velocity.
                player.setDeltaMovement(velocity.x, DOUBLE_JUMP_SPEED, velocity.z);
                // The take-off pair is placed just below the current position.
                formFootholds(player, QiStepService.Action.JUMP, player.position().subtract(0.0, FOOTHOLD_LIFT, 0.0), true);
                return;
            }
            if (velocity.y > 0.0) {
                // Rising without a Qi Step press: pass through untracked.
                return;
            }
            boolean airborneLongEnough = tripStarted
                || player.level().noCollision(player, player.getBoundingBox().expandTowards(0.0, -MIN_DROP, 0.0));
            if (!airborneLongEnough) {
                // Ground within the drop distance cannot activate the mode: a short hop behaves
                // exactly like vanilla.
                return;
            }
            supported = true;
            tripStarted = true;
            // Starting at stepDistance makes the first moving tick open a foothold at once.
            stepTravel = settings.stepDistance();
            hoverCharge = 5;
        }

        boolean moving = player.xxa != 0.0 || player.zza != 0.0
            || velocity.horizontalDistance() > STILL_SPEED;
        // Hold the player on an invisible floor.
        player.setDeltaMovement(velocity.x, 0.0, velocity.z);
        // Counting as on ground lets the normal jump act from the floor; the post-tick check then
        // sees the rise.
        player.setOnGround(true);
        player.resetFallDistance();
        // Marks the floor hold for the post-tick jump check.
        heldThisTick = true;

        // Each step distance travelled opens one foothold, alternating between the feet.
        Vec3 centre = player.position().subtract(0.0, FOOTHOLD_LIFT, 0.0);
        if (moving) {
            stepTravel += velocity.horizontalDistance();
            if (stepTravel >= settings.stepDistance()) {
                stepTravel = 0.0;
                // Each step adds one unit of strain.
                strain += 1.0;
                Vec3 side = footSide(player.yBodyRot);
                Vec3 foot = nextFoot == 0 ? centre.add(side) : centre.subtract(side);
                nextFoot = 1 - nextFoot;
                formFootholds(player, QiStepService.Action.STEP, foot, false);
            }
        }
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Fires only when this tick held the floor and vertical speed then reached
        // JUMP_DETECT_SPEED.
        if (!heldThisTick || player == null || settings == null || player.getDeltaMovement().y < JUMP_DETECT_SPEED) {
            return;
        }
        // Rising after a floor hold means the player jumped from the floor: charge the jump cost
        // and spawn the take-off pair where the jump started.
        heldThisTick = false;
        supported = false;
        strain += settings.jumpStrain();
        // Subtracting this tick's rise puts the pair roughly where the jump left the floor.
        Vec3 takeOff = player.position().subtract(0.0, player.getDeltaMovement().y + FOOTHOLD_LIFT, 0.0);
        formFootholds(player, QiStepService.Action.JUMP, takeOff, true);
    }

    private static void formFootholds(LocalPlayer player, QiStepService.Action action, Vec3 position, boolean bothFeet) {
        addFootholds(position, player.yBodyRot, bothFeet);
        ClientPacketDistributor.sendToServer(new QiStepActionPacket(action, position));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentFeatures event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || FOOTHOLDS.isEmpty()) {
            return;
        }
        float time = minecraft.level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // Expired footholds are pruned at render time, using the partial tick for a smooth fade.
        FOOTHOLDS.removeIf(foothold -> time - foothold.spawnTick() > FOOTHOLD_TICKS);
        Vec3 camera = minecraft.gameRenderer.getMainCamera().position();
        // Draw now, or defer until after a shader pack's own rendering.
        AfterShaderPackDraws.drawOrDefer(
            event.getPoseStack(),
            ModRenderTypes.qiCoating(),
            (pose, buffer) -> drawFootholds(pose, buffer, camera, time)
        );
    }

    private static void drawFootholds(PoseStack.Pose pose, VertexConsumer buffer, Vec3 camera, float time) {
        for (Foothold foothold : FOOTHOLDS) {
            // For example, 24 ticks after spawn gives (30 - 24) / 15 = 0.4 opacity.
            float life = Math.min(1.0F, (foothold.spawnTick() + FOOTHOLD_TICKS - time) / FOOTHOLD_FADE_TICKS);
            if (life <= 0.0F) {
                continue;
            }
            int color = ARGB.white(life);
            float yaw = foothold.yaw() * Mth.DEG_TO_RAD;
            Vec3 x = new Vec3(Mth.cos(yaw), 0.0, Mth.sin(yaw)).scale(FOOTHOLD_SIZE / 2.0);
            // Perpendicular to x with the same length, so the quad is a FOOTHOLD_SIZE square.
            Vec3 z = new Vec3(-x.z, 0.0, x.x);
            // Vertices are camera-relative.
            Vec3 centre = foothold.position().subtract(camera);
            footholdVertex(pose, buffer, centre.subtract(x).subtract(z), 0.0F, 0.0F, color);
            footholdVertex(pose, buffer, centre.add(x).subtract(z), 1.0F, 0.0F, color);
            footholdVertex(pose, buffer, centre.add(x).add(z), 1.0F, 1.0F, color);
            footholdVertex(pose, buffer, centre.subtract(x).add(z), 0.0F, 1.0F, color);
        }
    }

    private static void footholdVertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 position, float u, float v, int color) {
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
            .setUv(FOOTHOLD_STYLE_OFFSET + u, v)
            .setColor(color);
    }

    private record Foothold(Vec3 position, float yaw, long spawnTick) {
    }
}
