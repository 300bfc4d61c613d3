/*
 * Runs the client side of the alchemy furnace's stabilization minigame. Each tick it picks a
 * nearby furnace in its stabilization phase and draws its timed targets in the world. An attack
 * press by the furnace's owner that is aimed at a target becomes a hit packet, and a score panel
 * shows above the crosshair. Hits appear at once as predictions kept in static fields, and
 * syncPrediction drops them when the furnace's synced hit mask confirms them, onHitResult rejects
 * them, they time out, or the furnace or seed changes. All state is static and shared by the event
 * handlers, and logging out or losing the level clears it.
 */
package net.dorrinor.ascension.client.alchemy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyStabilization;
import net.dorrinor.ascension.client.renderer.AfterShaderPackDraws;
import net.dorrinor.ascension.common.blocks.alchemy.AlchemyFurnaceBlock;
import net.dorrinor.ascension.common.blocks.entity.AlchemyFurnaceBlockEntity;
import net.dorrinor.ascension.common.gui.menus.alchemy.AlchemyFurnaceScreen;
import net.dorrinor.ascension.network.alchemy.ServerboundStabilizationHitPacket;

@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class AlchemyStabilizationClient
{
    private static final Identifier HUD_ID = AscensionCraft.prefix("alchemy_stabilization");
    /**
     * Furnace the minigame follows; onTick recomputes it, and it is null when no stabilizing
     * furnace is in range.
     */
    private static BlockPos activePos;
    /**
     * Game tick and target index of the last hit sent, so one tick cannot send the same index
     * twice; Long.MIN_VALUE and -1 mean none yet.
     */
    private static long lastHitTick = Long.MIN_VALUE;
    private static int lastHitIndex = -1;
    /**
     * Furnace position and stabilization seed that the pending predictions belong to; if either
     * differs from the current furnace, every prediction is discarded.
     */
    private static BlockPos predictedPos;
    private static long predictedSeed;
    /**
     * Bit i set means target i was hit locally, but the furnace's synced hit mask does not show it
     * yet.
     */
    private static int predictedMask;
    /**
     * Per target index, the game tick at which an unconfirmed prediction lapses and the points it
     * would add; sized for indices 0 to 11 to match the 12 mask bits.
     */
    private static final long[] predictedUntil = new long[12];
    private static final int[] predictedPoints = new int[12];
    /**
     * Short message drawn above the panel until game tick feedbackUntil.
     */
    private static String feedback;
    private static long feedbackUntil;

    private AlchemyStabilizationClient()
    {
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event)
    {
        // Registered directly above the vanilla crosshair layer, so the panel draws on top of it.
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, HUD_ID, AlchemyStabilizationClient::renderHud);
    }
    /**
     * Only the furnace's owner sees the panel, and nothing is drawn while a screen is open, the
     * GUI is hidden or the player is spectating.
     */
    @SuppressWarnings("java:S3776")
    private static void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker)
    {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null
                || minecraft.player == null
                || minecraft.screen != null
                || minecraft.options.hideGui
                || minecraft.player.isSpectator())
            return;
        AlchemyFurnaceBlockEntity furnace = activeFurnace(minecraft);
        if (furnace == null || !owner(furnace, minecraft.player))
            return;
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        AlchemyStabilization.Settings settings = furnace.stabilizationSettings();
        int targetCount = settings.targetCount();
        // Pruning first drops predicted bits the furnace already confirmed, so their predicted
        // points are not added below on top of the furnace's own score.
        syncPrediction(minecraft, furnace);
        int completed = Integer.bitCount(furnace.stabilizationHitMask() | predictedMask);
        int awardedPoints = furnace.stabilizationScore();
        // Adds the points of hits still waiting for server confirmation to the furnace's score.
        for (int index = 0; index < targetCount; index++)
        {
            int bit = 1 << index;
            if ((predictedMask & bit) != 0)
                awardedPoints += predictedPoints[index];
        }
        // Averages over all targets, not only the ones hit. With 4 targets and hits worth 100 and
        // 75, 175 / 4 = 43.75 rounds to 44, so missed and unplayed targets lower the percentage;
        // zero targets shows 0 and avoids dividing by zero.
        int displayedScore = targetCount == 0 ? 0 : Math.round(awardedPoints / (float) targetCount);
        long elapsed = minecraft.level.getGameTime() - furnace.stabilizationStartTick();
        // For the first prepareTicks after the round starts, only a ready prompt is shown.
        String label = elapsed < settings.prepareTicks()
                ? "Stabilize  |  Get ready"
                : "Stabilize " + displayedScore + "%  |  " + completed + "/" + targetCount;
        int labelWidth = minecraft.font.width(label);
        // The panel is at least 132 px wide, otherwise the label width plus 7 px of padding on
        // each side. It is centred horizontally, 73 px above the bottom edge.
        int panelWidth = Math.max(132, labelWidth + 14);
        int left = (screenWidth - panelWidth) / 2;
        int top = screenHeight - 73;
        graphics.fill(left, top, left + panelWidth, top + 20, 0xB22D2115);
        graphics.fill(left + 1, top + 1, left + panelWidth - 1, top + 2, 0xB7B98A45);
        graphics.text(minecraft.font, Component.literal(label), (screenWidth - labelWidth) / 2, top + 4, 0xFFFBE1A5, false);
        int barLeft = left + 7;
        int barRight = left + panelWidth - 7;
        graphics.fill(barLeft, top + 15, barRight, top + 17, 0x88624C32);
        // The fill width scales with displayedScore using integer division: a 118 px bar at 44%
        // fills 118 * 44 / 100 = 51 px.
        graphics.fill(barLeft, top + 15, barLeft + ((barRight - barLeft) * displayedScore / 100), top + 17, 0xFFF5B54C);
        // The feedback text shows only until its expiry tick and is drawn with a shadow.
        if (feedback != null
                && minecraft.level.getGameTime() < feedbackUntil)
            graphics.text(minecraft.font, Component.literal(feedback), (screenWidth - minecraft.font.width(feedback)) / 2, top - 12, 0xFFFFC16D, true);
    }

    /**
     * Keeps activePos on a stabilizing furnace and closes the furnace screen while the player's
     * own furnace is stabilizing. onAttack ignores presses while any screen is open, so closing it
     * lets attacks reach the minigame.
     */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event)
    {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a world or player there is nothing to track, so both the furnace and the
        // predictions are cleared.
        if (minecraft.level == null || minecraft.player == null)
        {
            activePos = null;
            resetPrediction();
            return;
        }
        // Rescans when nothing is tracked, on every 5th game tick, or when the tracked block is no
        // longer a stabilizing furnace. The periodic rescan lets the choice switch to a closer
        // furnace or one the player owns.
        if (activePos == null
                || minecraft.level.getGameTime() % 5L == 0L
                || !(minecraft.level.getBlockEntity(activePos) instanceof AlchemyFurnaceBlockEntity furnace)
                || furnace.phase() != AlchemyFurnaceBlockEntity.Phase.STABILIZATION)
            activePos = nearestFurnace(minecraft);
        AlchemyFurnaceBlockEntity currentFurnace = activeFurnace(minecraft);
        syncPrediction(minecraft, currentFurnace);
        if (currentFurnace != null
                && owner(currentFurnace, minecraft.player)
                && minecraft.screen instanceof AlchemyFurnaceScreen)
            minecraft.screen.onClose();
    }

    /**
     * Clears the predictions and the feedback, but not lastHitTick or lastHitIndex, which only
     * logout resets. Stale predictedUntil and predictedPoints entries stay in place and are
     * ignored once their mask bits are cleared.
     */
    private static void resetPrediction()
    {
        predictedPos = null;
        predictedMask = 0;
        feedback = null;
        feedbackUntil = 0L;
    }

    /**
     * Prunes predictedMask; each handler calls it before reading the mask.
     */
    private static void syncPrediction(Minecraft minecraft, AlchemyFurnaceBlockEntity furnace)
    {
        if (furnace == null)
        {
            resetPrediction();
            return;
        }
        // Nothing has been predicted yet, so there is nothing to prune.
        if (predictedPos == null)
            return;
        // A different furnace or a new seed makes every pending prediction meaningless.
        if (!predictedPos.equals(activePos) || predictedSeed != furnace.stabilizationSeed())
        {
            resetPrediction();
            return;
        }
        int confirmed = furnace.stabilizationHitMask();
        for (int index = 0; index < 12; index++)
        {
            int bit = 1 << index;
            // A bit is dropped once the server mask shows it, because its points then come from
            // the furnace's score. It is also dropped once its deadline passes: a hit at tick 1000
            // lapses at 1018 unless an acceptance has already moved its deadline to
            // Long.MAX_VALUE.
            if ((predictedMask & bit) != 0 && ((confirmed & bit) != 0 || minecraft.level.getGameTime() >= predictedUntil[index]))
                predictedMask &= ~bit;
        }
    }

    /**
     * Applies the server's answer to a hit packet. Answers for another furnace or seed, or for an
     * index outside 0 to 11, are ignored.
     */
    public static void onHitResult(BlockPos pos, long seed, int targetIndex, boolean accepted)
    {
        if (predictedPos == null
                || !predictedPos.equals(pos)
                || predictedSeed != seed
                || targetIndex < 0
                || targetIndex >= 12)
            return;
        int bit = 1 << targetIndex;
        // An accepted hit stays predicted with no deadline until the synced mask confirms it.
        if (accepted)
        {
            predictedMask |= bit;
            predictedUntil[targetIndex] = Long.MAX_VALUE;
            return;
        }
        // A rejected hit is withdrawn at once, and a message shows for 14 ticks.
        predictedMask &= ~bit;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null)
        {
            feedback = "Hit not registered";
            feedbackUntil = minecraft.level.getGameTime() + 14L;
        }
    }

    /**
     * Scans an 11 by 6 by 11 box around the player's block (x and z from -5 to 5, y from -2 to 3)
     * for furnaces in stabilization, and returns the best-scoring one or null.
     */
    private static BlockPos nearestFurnace(Minecraft minecraft)
    {
        LocalPlayer player = minecraft.player;
        BlockPos center = player.blockPosition();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -5; x <= 5; x++)
            for (int y = -2; y <= 3; y++)
                for (int z = -5; z <= 5; z++)
                {
                    cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (minecraft.level.getBlockState(cursor).getBlock() instanceof AlchemyFurnaceBlock
                            && minecraft.level.getBlockEntity(cursor) instanceof AlchemyFurnaceBlockEntity furnace
                            && furnace.phase() == AlchemyFurnaceBlockEntity.Phase.STABILIZATION)
                    {
                        // Squared distance to a point 0.6 above the block's bottom centre; a value
                        // over 64 means farther than 8 blocks, and that furnace is skipped.
                        double distance = player.distanceToSqr(cursor.getX() + 0.5, cursor.getY() + 0.6, cursor.getZ() + 0.5);
                        if (distance > 64.0)
                            continue;
                        // Prefer the player's own furnace over nearer foreign ones
                        if (owner(furnace, player))
                            distance -= 64.0;
                        // After the shift, an owned furnace scores at most 0 and a foreign one at
                        // least 0, so any owned furnace in range wins. On equal scores, the first
                        // one found in scan order is kept.
                        if (distance < bestScore)
                        {
                            bestScore = distance;
                            // The cursor is mutated on every iteration, so the winner must be
                            // stored as an immutable copy.
                            best = cursor.immutable();
                        }
                    }
                }
        return best;
    }

    /**
     * Returns the block entity at activePos only while it is in the stabilization phase, so
     * callers get null as soon as the round ends.
     */
    private static AlchemyFurnaceBlockEntity activeFurnace(Minecraft minecraft)
    {
        return activePos != null
                && minecraft.level != null
                && minecraft.level.getBlockEntity(activePos) instanceof AlchemyFurnaceBlockEntity furnace
                && furnace.phase() == AlchemyFurnaceBlockEntity.Phase.STABILIZATION
                ? furnace
                : null;
    }

    /**
     * A furnace with no alchemist id belongs to nobody.
     */
    private static boolean owner(AlchemyFurnaceBlockEntity furnace, LocalPlayer player)
    {
        return furnace.alchemistId() != null && furnace.alchemistId().equals(player.getUUID());
    }

    /**
     * Runs at highest priority so it sees the attack before other listeners do. Only the owner,
     * with no screen open and aiming at the active furnace, can start a hit.
     */
    @SuppressWarnings("UnstableApiUsage")
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(InputEvent.InteractionKeyMappingTriggered event)
    {
        if (!event.isAttack() || event.isCanceled())
            return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.screen != null)
            return;
        AlchemyFurnaceBlockEntity furnace = activeFurnace(minecraft);
        if (furnace == null || !owner(furnace, minecraft.player))
            return;
        Vec3 eye = minecraft.player.getEyePosition();
        Vec3 look = minecraft.player.getLookAngle();
        Vec3 furnaceVector = Vec3.atCenterOf(activePos).subtract(eye);
        double furnaceDistance = furnaceVector.length();
        // The furnace centre must lie within 4 blocks of the eye, and not almost on top of it.
        if (furnaceDistance > 4.0 || furnaceDistance < 0.15)
            return;
        // The look direction must fall inside a cone around the furnace centre with half-angle
        // atan2(0.95, d). At d = 2 that is about 0.443 rad, so the dot product must reach about
        // 0.903; closer furnaces get a wider cone.
        double requiredDot = Math.cos(Math.atan2(0.95, furnaceDistance));
        if (furnaceVector.normalize().dot(look) < requiredDot)
            return;
        // From here on the attack is consumed even if no target is hit, so aiming at the furnace
        // never breaks blocks or swings the arm.
        event.setCanceled(true);
        event.setSwingHand(false);
        syncPrediction(minecraft, furnace);
        double bestAngle = Double.MAX_VALUE;
        int bestIndex = -1;
        int elapsed = (int) (minecraft.level.getGameTime() - furnace.stabilizationStartTick());
        AlchemyStabilization.Settings settings = furnace.stabilizationSettings();
        // Targets that are already confirmed or predicted cannot be hit again.
        int predictedHitMask = furnace.stabilizationHitMask() | predictedMask;
        for (int index = 0; index < settings.targetCount(); index++)
        {
            if ((predictedHitMask & (1 << index)) != 0)
                continue;
            int delta = settings.hitTick(index) - elapsed;
            // A target is live from approachTicks before its hit tick until goodWindow ticks after
            // it.
            if (delta > settings.approachTicks() || delta < -settings.goodWindow())
                continue;
            Vec3 targetPosition = AlchemyStabilization.position(activePos, furnace.getBlockState(),
                    AlchemyStabilization.targetPosition(settings, furnace.stabilizationSeed(), index));
            Vec3 targetVector = targetPosition.subtract(eye);
            double distance = targetVector.length();
            if (distance > 3.5 || distance <= 0.15)
                continue;
            // Because the look vector is unit length, the cross product's length is the target's
            // perpendicular distance from the view ray in blocks. The nearest target within 0.25
            // of the ray that lies in front of the eye (positive dot product) wins.
            Vec3 crossProduct = targetVector.cross(look);
            double angle = crossProduct.length();
            if (targetVector.dot(look) > 0.0
                    && angle <= 0.25
                    && angle < bestAngle)
            {
                bestAngle = angle;
                bestIndex = index;
            }
        }
        // Avoids sending the same target twice within one game tick.
        if (bestIndex >= 0 && (lastHitTick != minecraft.level.getGameTime() || lastHitIndex != bestIndex))
        {
            lastHitIndex = bestIndex;
            lastHitTick = minecraft.level.getGameTime();
            int points = AlchemyStabilization.points(settings, bestIndex, elapsed);
            // A score of zero still records the attempt above, which blocks a retry of that target
            // in the same tick, but nothing is sent.
            if (points <= 0)
                return;
            // The hit is recorded locally before the packet goes out, so the HUD and renderer
            // count it and hide it at once. It lapses after 18 ticks if no answer arrives.
            predictedPos = activePos;
            predictedSeed = furnace.stabilizationSeed();
            predictedMask |= 1 << bestIndex;
            predictedPoints[bestIndex] = points;
            predictedUntil[bestIndex] = minecraft.level.getGameTime() + 18L;
            // Only the exact values 100 and 75 get their own labels; any other positive score
            // reads Early.
            feedback = points == 100 ? "Perfect" : points == 75 ? "Good" : "Early";
            feedbackUntil = minecraft.level.getGameTime() + 12L;
            // The packet carries elapsed as the client measured it when the key was pressed.
            ClientPacketDistributor.sendToServer(new ServerboundStabilizationHitPacket(activePos, bestIndex, elapsed));
        }
    }

    /**
     * Draws every live, unhit target of the active furnace for any nearby viewer, not only the
     * owner.
     */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent.AfterTranslucentFeatures event)
    {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null)
            return;
        AlchemyFurnaceBlockEntity furnace = activeFurnace(minecraft);
        if (furnace == null)
            return;
        AlchemyStabilization.Settings settings = furnace.stabilizationSettings();
        // Adds the partial tick so targets move and animate smoothly between game ticks; unlike in
        // onAttack, elapsed is a float here.
        float elapsed = minecraft.level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(true) - furnace.stabilizationStartTick();
        Vec3 camera = minecraft.gameRenderer.getMainCamera().position();
        BlockPos pos = activePos;
        syncPrediction(minecraft, furnace);
        int activeHitMask = furnace.stabilizationHitMask() | predictedMask;
        long seed = furnace.stabilizationSeed();
        // Vertices are emitted relative to the camera, which is why each target's point is its
        // world position minus the camera position.
        AfterShaderPackDraws.drawOrDefer(event.getPoseStack(), RenderTypes.lightning(), (pose, vertices) ->
        {
            for (int index = 0; index < settings.targetCount(); index++)
            {
                if ((activeHitMask & (1 << index)) != 0)
                    continue;
                float remaining = settings.hitTick(index) - elapsed;
                if (remaining > settings.approachTicks() || remaining < -settings.goodWindow())
                    continue;
                Vec3 world = AlchemyStabilization.position(pos, furnace.getBlockState(), AlchemyStabilization.targetPosition(settings, seed, index));
                drawTarget(pose, vertices, world.subtract(camera), camera.subtract(world), remaining, elapsed, settings);
            }
        });
    }

    /**
     * Draws one camera-facing target in the plane spanned by right and up: layered glow discs, a
     * fixed ring, a shrinking timing ring and rotating arcs.
     */
    @SuppressWarnings("java:S107")
    private static void drawTarget(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 point,
            Vec3 toCamera,
            float remaining,
            float elapsed,
            AlchemyStabilization.Settings settings
    )
    {
        if (toCamera.lengthSqr() < 0.001)
            return;
        Vec3 normal = toCamera.normalize();
        // Uses a helper axis that is not parallel to the view normal so the cross product below
        // cannot vanish; near-vertical views use z instead of y.
        Vec3 helper = Math.abs(normal.y) > 0.98 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = helper.cross(normal).normalize();
        if (right.lengthSqr() < 0.001)
            return;
        Vec3 up = normal.cross(right).normalize();
        // progress runs from 1 when the target appears to 0 at its hit tick, and the timing ring
        // shrinks from radius 0.249 to 0.074. Halfway through, the radius is 0.074 + 0.175 * 0.5 =
        // 0.1615.
        float progress = Math.max(0.0F, Math.min(1.0F, remaining / settings.approachTicks()));
        // pulse oscillates between 0 and 1 with a period of about 31.4 ticks and slightly breathes
        // the outer glow disc.
        float pulse = 0.5F + 0.5F * (float) Math.sin(elapsed * 0.2F);
        double ringRadius = 0.074 + 0.175 * progress;
        // The timing ring turns brightest inside the perfect window, amber inside the good window,
        // and orange otherwise.
        int ringColor = Math.abs(remaining) <= settings.perfectWindow() ? 0xFFFFE7A2
                : Math.abs(remaining) <= settings.goodWindow() ? 0xFFFFC566
                : 0xDFFF933A;
        addDisc(pose, vertices, point, right, up, 0.066 + 0.006 * pulse, 0x6EFFA536);
        addDisc(pose, vertices, point, right, up, 0.047, 0xFFF8CB70);
        addDisc(pose, vertices, point, right, up, 0.021, 0xFFFFF2C4);
        addRing(pose, vertices, point, right, up, 0.065, 0.073, 0xCFFFD185);
        addRing(pose, vertices, point, right, up, ringRadius - 0.010, ringRadius, ringColor);
        // Two arcs half a turn apart rotate together, and a third, outside the timing ring, turns
        // the opposite way.
        addArc(pose, vertices, point, right, up, 0.092, 0.101, elapsed * 0.105, Math.PI * 0.64, 0xBFFFD47E);
        addArc(pose, vertices, point, right, up, 0.092, 0.101, elapsed * 0.105 + Math.PI, Math.PI * 0.64, 0xBFFFD47E);
        addArc(pose, vertices, point, right, up, ringRadius + 0.018, ringRadius + 0.025, -elapsed * 0.065, Math.PI * 0.43, 0x9FFF9F32);
    }

    /**
     * Emits 12 quads that together cover sweep radians starting at angle start, between the inner
     * and outer radii.
     */
    @SuppressWarnings("java:S107")
    private static void addArc(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            double inner,
            double outer,
            double start,
            double sweep,
            int color
    )
    {
        for (int segment = 0; segment < 12; segment++)
        {
            double a = start + sweep * segment / 12.0;
            double b = start + sweep * (segment + 1) / 12.0;
            addVertex(pose, vertices, center, right, up, Math.cos(a) * inner, Math.sin(a) * inner, color);
            addVertex(pose, vertices, center, right, up, Math.cos(a) * outer, Math.sin(a) * outer, color);
            addVertex(pose, vertices, center, right, up, Math.cos(b) * outer, Math.sin(b) * outer, color);
            addVertex(pose, vertices, center, right, up, Math.cos(b) * inner, Math.sin(b) * inner, color);
        }
    }

    /**
     * Emits a full annulus as 24 quads of pi/12 each.
     */
    private static void addRing(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            double inner,
            double outer,
            int color
    )
    {
        for (int segment = 0; segment < 24; segment++)
        {
            double a = Math.PI * segment / 12.0;
            double b = Math.PI * (segment + 1) / 12.0;
            addVertex(pose, vertices, center, right, up, Math.cos(a) * inner, Math.sin(a) * inner, color);
            addVertex(pose, vertices, center, right, up, Math.cos(a) * outer, Math.sin(a) * outer, color);
            addVertex(pose, vertices, center, right, up, Math.cos(b) * outer, Math.sin(b) * outer, color);
            addVertex(pose, vertices, center, right, up, Math.cos(b) * inner, Math.sin(b) * inner, color);
        }
    }

    /**
     * Emits a fan of 12 wedges of pi/6 each; the fourth vertex repeats the third, so each quad
     * collapses to a triangle from the centre.
     */
    private static void addDisc(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            double radius,
            int color
    )
    {
        for (int segment = 0; segment < 12; segment++)
        {
            double a = Math.PI * segment / 6.0;
            double b = Math.PI * (segment + 1) / 6.0;
            addVertex(pose, vertices, center, right, up, 0.0, 0.0, color);
            addVertex(pose, vertices, center, right, up, Math.cos(a) * radius, Math.sin(a) * radius, color);
            addVertex(pose, vertices, center, right, up, Math.cos(b) * radius, Math.sin(b) * radius, color);
            addVertex(pose, vertices, center, right, up, Math.cos(b) * radius, Math.sin(b) * radius, color);
        }
    }

    /**
     * Maps the 2D offset (x along right, y along up) to a 3D point and emits it through the pose
     * with the given ARGB colour.
     */
    private static void addVertex(PoseStack.Pose pose, VertexConsumer vertices, Vec3 center, Vec3 right, Vec3 up, double x, double y, int color)
    {
        Vec3 point = center.add(right.scale(x)).add(up.scale(y));
        vertices.addVertex(pose, (float) point.x(), (float) point.y(), (float) point.z()).setColor(color);
    }

    /**
     * Clears all tracked state, including the last-hit record, so nothing carries over to the next
     * session.
     */
    @SuppressWarnings("UnstableApiUsage")
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event)
    {
        activePos = null;
        lastHitIndex = -1;
        lastHitTick = Long.MIN_VALUE;
        resetPrediction();
    }
}
