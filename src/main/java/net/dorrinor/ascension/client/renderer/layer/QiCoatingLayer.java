/*
 * Draws Qi coatings and the Qi Barrier film on players, both in third person through the layer's
 * submit and in first person through the arm-render event. Third-person whole-body coatings go
 * through submitBodyLayer, while arm coatings from either view go through submitCoatedArm, which
 * layers gather specks, forged skin, shells, echo ghosts and effect geometry. A client tick
 * handler records swing and hurt edges per entity id in REACTIONS, and the render paths read these
 * back as packed impact data and as the echo trigger. Effects registered in EFFECTS are ticked per
 * player and per level, lower the body's alpha, and submit their own geometry. Forged skin reuses
 * unposed limb copies cached in SKIN_LIMBS and redraws them through SkinCoatingConsumer, which
 * packs coating data into the vertex colour.
 */
package net.dorrinor.ascension.client.renderer.layer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingDefinition;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingEffects;
import net.dorrinor.ascension.client.renderer.AfterShaderPackDraws;
import net.dorrinor.ascension.client.renderer.IrisPipelineCompat;
import net.dorrinor.ascension.client.renderer.LightmapColor;
import net.dorrinor.ascension.client.renderer.ModRenderTypes;
import net.dorrinor.ascension.client.renderer.QiCoatingLooks;
import net.dorrinor.ascension.client.visual.QiCoatingClientState;
import net.dorrinor.ascension.client.visual.runtime.QiBarrierVisualController;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.NonNull;

/**
 * The annotation registers the static handlers on the client event bus; instances are created only
 * as render layers, by onAddLayers.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public class QiCoatingLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Y of the arm's far end in arm-local pixels; arms run from SHOULDER_Y to here, a 12-pixel
     * span that matches the 12 used for the height value in SkinCoatingConsumer.emit.
     */
    static final float HAND_TIP_Y = 10.0f;
    /**
     * Fallback reach for gather landings and specks when the definition has no shell layers to
     * take a reach from (see gatherReach).
     */
    private static final float GATHER_SKIN_REACH = 7.0f;
    /**
     * Top of the arm in arm-local pixels; with HAND_TIP_Y it gives the 12-pixel arm length.
     */
    static final float SHOULDER_Y = -2.0f;
    /**
     * Pixel scatter of the whole-body echo ghosts: x and z fall in ±1.5 and y in ±0.75.
     */
    private static final float BODY_ECHO_SPREAD = 1.5f;
    /**
     * Front and back of the arm in pixels, 4 deep for both the slim and classic skin.
     */
    static final float ARM_MIN_Z = -2.0f;
    static final float ARM_MAX_Z = 2.0f;
    /**
     * Pixels each skin-coat vertex is pushed outward on every axis where it is off-centre, 0.03 /
     * 16 = 0.001875 blocks.
     */
    private static final float SKIN_COAT_LIFT = 0.03f;
    // Progress shares of a staggered whole-body pour: legs first, then torso,
    // then head.
    private static final float[] LEGS_POUR = {0.0f, 0.4f};
    /**
     * For example, an overall progress of 0.6 gives the torso (0.6 - 0.4) / 0.4 = 0.5, the legs 1
     * and the head 0.
     */
    private static final float[] TORSO_POUR = {0.4f, 0.8f};
    /**
     * The head only starts once overall progress passes 0.8, so it is the last part still filling.
     */
    private static final float[] HEAD_POUR = {0.8f, 1.0f};
    // The arms' share of the whole-body pour.
    private static final float[] ARMS_POUR = {0.1f, 0.8f};
    /**
     * Baked limb copies keyed by skin model, limb name and outer-layer visibility; equal keys
     * share one ModelPart, so each cached part keeps one fixed outer-layer setting.
     */
    private static final Map<SkinLimbKey, ModelPart> SKIN_LIMBS = new HashMap<>();
    // How long an impact stays in the packed impact data; older ones read as
    // NO_IMPACT.
    private static final long IMPACT_MILLIS = 2000;
    // Impact data meaning "no recent impact": age byte at its maximum, seed zero.
    public static final int NO_IMPACT = 0x00FF00;
    // Per player id: when each reaction last started, and on which arm.
    private static final Map<Integer, Reactions> REACTIONS = new HashMap<>();
    // How far the Qi Barrier film stands off the arm.
    private static final float BARRIER_INFLATE = 0.10f;
    // The echo: how many ghost poses, their spread in pixels, how often the
    // scatter re-rolls, and their tint.
    private static final int ECHO_COUNT = 2;
    /**
     * Ghost scatter is seeded from millis / 90, so every ghost holds its offset for a whole 90 ms
     * window and then jumps.
     */
    private static final long ECHO_STEP_MILLIS = 90;
    /**
     * Pixel scatter for arm echo ghosts: x and z fall in ±0.9, y in ±0.45.
     */
    private static final float ECHO_SPREAD = 0.9f;
    /**
     * Tint passed to the whole-body ghost model and to every ghost arm.
     */
    private static final int ECHO_TINT = 0x59B98CFF;
    // How long a swing or a hurt keeps the echo present after it lands.
    private static final long ECHO_TRIGGER_MILLIS = 700;
    // Coating effects, keyed by their id.
    private static final Map<Identifier, QiCoatingEffect> EFFECTS = new LinkedHashMap<>();

    /**
     * Putting an id that is already present replaces its effect but keeps the id's place in the
     * LinkedHashMap, so ticks still run in first-registration order.
     */
    public static void registerEffect(Identifier id, QiCoatingEffect effect) {
        EFFECTS.put(id, effect);
    }

    static {
        // The built-in effects are registered while the class initialises, before any tick or
        // render can look them up.
        registerEffect(QiCoatingEffects.LIGHTNING_STEP, LightningStepVisuals.INSTANCE);
        registerEffect(QiCoatingEffects.WIND_RINGS, new WindRingsEffect());
    }

    public QiCoatingLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    // Adds this layer to every player skin's renderer; the cached limbs are
    // dropped so they are baked again from the new models.
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Models are rebuilt when layers are re-added, so cached limbs baked from the old layer
        // definitions are dropped and baked lazily again by skinLimb.
        SKIN_LIMBS.clear();
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
            // Skins whose renderer the event cannot supply are skipped.
            if (renderer != null) {
                renderer.addLayer(new QiCoatingLayer(renderer));
            }
        }
    }

    /**
     * First-person arm: the body-channel coating and the Qi Barrier film drawn
     * on the held arm.
     */
    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        QiCoating found = QiCoatingClientState.get(player.getUUID(), QiCoatingChannel.BODY);
        // A sword-qi body coating counts as no coating for the arm, so only the barrier film can
        // still draw here.
        QiCoating coating = found == null || found.swordQi() ? null : found;
        QiBarrierVisualController.Film film = QiBarrierVisualController.film(player.getUUID());
        QiCoatingLooks.ShellLook barrierLook = film == null ? null
                : QiCoatingLooks.shell(QiBarrierVisualController.ID);
        // Neither a coating nor a film: the vanilla arm renders untouched and nothing is pushed.
        if (coating == null && barrierLook == null) return;

        AvatarRenderer<AbstractClientPlayer> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getPlayerRenderer(player);
        // The renderer's shared arm part is posed here: resetPose clears whatever pose the last
        // third-person frame left, and the fixed zRot of ±0.1 tilts it away from the body.
        ModelPart arm = renderer.getModel().getArm(event.getArm());
        arm.resetPose();
        arm.zRot = event.getArm() == HumanoidArm.LEFT ? -0.1f : 0.1f;
        // Slim skins have 3-pixel arms instead of 4, which shifts every X bound below.
        boolean slim = player.getSkin().model() == PlayerModelType.SLIM;

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // From here on the stack is in arm-local space, so the coating and the film use the same
        // pixel bounds as the third-person arm.
        arm.translateAndRotate(poseStack);
        // A coating that thins the body replaces the vanilla arm.
        if (coating != null && bodyAlpha(coating) < 1.0f) {
            event.setCanceled(true);
        }
        PlayerModelPart sleevePart = event.getArm() == HumanoidArm.RIGHT
                ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE;
        boolean sleeve = player.isModelPartShown(sleevePart);
        Identifier skin = player.getSkin().body().texturePath();
        // Only while the vanilla arm still draws and a shader pack is active, a copy of the arm is
        // submitted with the arm-depth render type through the same after-shader-pack path the
        // coating uses.
        if (!event.isCanceled() && IrisPipelineCompat.isShaderPackInUse()) {
            ModelPart depthArm = ghostArm(slim, event.getArm(), sleeve);
            // The light is copied into a local so the deferred geometry callback uses this frame's
            // value.
            int light = event.getPackedLight();
            AfterShaderPackDraws.submitCustomGeometry(event.getSubmitNodeCollector(), poseStack,
                    ModRenderTypes.qiCoatingArmDepth(skin), (pose, buffer) -> {
                // The callback only receives a pose, while ModelPart.render needs a PoseStack, so
                // a fresh stack is seeded with that pose.
                PoseStack armPose = new PoseStack();
                armPose.last().set(pose);
                depthArm.render(armPose, buffer, light, OverlayTexture.NO_OVERLAY);
            });
        }
        // The first-person arm has no overlay colouring, unlike third person, which passes the
        // hurt overlay.
        if (coating != null) {
            submitCoatedArm(poseStack, event.getSubmitNodeCollector(), coating, skin,
                    event.getPackedLight(), OverlayTexture.NO_OVERLAY, event.getArm(), slim, sleeve, player.getId());
        }
        if (barrierLook != null) {
            // Worked example for a classic right arm: minX = 1 - 4 = -3 and maxX = 1, so the film
            // box spans -3.1..1.1 in X, -2.1..10.1 in Y and -2.1..2.1 in Z.
            float minX = armMinX(event.getArm(), slim);
            float maxX = minX + armWidth(slim);
            // The look's style index is doubled into the offset passed to emitBox, the same
            // scaling as limbStyleOffset.
            float styleOffset = barrierLook.style() * 2.0f;
            // The film colour is read now so the deferred callback does not depend on the film
            // object later.
            int color = film.color();
            AfterShaderPackDraws.submitCustomGeometry(event.getSubmitNodeCollector(), poseStack, renderType(barrierLook),
                    (pose, buffer) -> ShellGeometry.emitBox(pose, buffer,
                            minX - BARRIER_INFLATE, maxX + BARRIER_INFLATE,
                            SHOULDER_Y - BARRIER_INFLATE, HAND_TIP_Y + 0.1f,
                            ARM_MIN_Z - BARRIER_INFLATE, ARM_MAX_Z + BARRIER_INFLATE,
                            styleOffset, color, true, 0.15f));
        }
        // Matches the push above; the cancellation decided earlier still applies after the pop.
        poseStack.popPose();
    }

    /**
     * Once a tick per player: tracks each channel's activation, watches swings
     * and hurts while a coating reacts to them, and ticks the coating effects.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // With no level there are no players to walk; while paused, swings and hurts are not
        // tracked, though impact ages still run on wall-clock millis.
        if (level == null || minecraft.isPaused()) return;
        for (AbstractClientPlayer player : level.players()) {
            QiCoating body = null;
            QiCoating external = null;
            // Activation is tracked for every channel and player, invisible or not; only visible
            // players fill body and external, and with several non-BODY channels the last one in
            // enum order becomes external.
            for (QiCoatingChannel channel : QiCoatingChannel.values()) {
                QiCoating coating = QiCoatingClientState.get(player.getUUID(), channel);
                QiCoatingClientState.trackActivation(player.getUUID(), channel,
                        QiCoatingClientState.live(player.getUUID(), channel));
                if (coating != null && !player.isInvisible()) {
                    if (channel == QiCoatingChannel.BODY) body = coating;
                    else external = coating;
                }
            }
            // Swings and hurts are recorded only while some coating reacts to them.
            if (body != null && body.reacts() || external != null && external.reacts()) {
                watchReactions(player);
            } else {
                // Dropping the entry also drops the edge baseline, so when reactions resume the
                // first tick seeds it afresh instead of counting a swing already under way.
                REACTIONS.remove(player.getId());
            }
            // Each effect learns whether either coating carries it.
            for (var effect : EFFECTS.entrySet()) {
                // Ids a coating lists but that are not in EFFECTS are never ticked; every
                // registered effect is told active or inactive for every player each tick.
                boolean active = body != null && body.hasEffect(effect.getKey())
                        || external != null && external.hasEffect(effect.getKey());
                effect.getValue().tickPlayer(level, player, active);
            }
        }
        // Entries for entities no longer in the level are purged, which also covers players that
        // left while a coating still reacted.
        REACTIONS.keySet().removeIf(id -> level.getEntity(id) == null);
        // Level-wide effect ticks run once, after every player has been ticked.
        for (var effect : EFFECTS.values()) effect.tickLevel(level);
    }

    private static void watchReactions(AbstractClientPlayer player) {
        // A new entry starts from the player's current swing and hurt state, so a swing or hurt
        // already in progress when tracking begins is not recorded.
        Reactions reactions = REACTIONS.computeIfAbsent(player.getId(),
                id -> new Reactions(player.swinging, player.hurtTime));
        long now = Util.getMillis();
        RandomSource random = player.getRandom();
        // The rising edge of `swinging` is a new swing; its arm comes from the
        // swinging hand.
        if (player.swinging && !reactions.swinging) {
            // Arm index 0 is right and 1 is left: the main hand maps to the main arm and the off
            // hand to the opposite one.
            HumanoidArm arm = player.swingingArm == InteractionHand.MAIN_HAND
                    ? player.getMainArm() : player.getMainArm().getOpposite();
            reactions.record(QiCoatingDefinition.Reaction.ATTACK,
                    arm == HumanoidArm.RIGHT ? 0 : 1, new Impact(now, random.nextInt(0x80)));
        }
        // A hurt counts as BOTH arms: damage needs no hand.
        if (player.hurtTime > reactions.hurtTime) {
            reactions.record(QiCoatingDefinition.Reaction.HURT, 0, new Impact(now, random.nextInt(0x80)));
            reactions.record(QiCoatingDefinition.Reaction.HURT, 1, new Impact(now, random.nextInt(0x80)));
        }
        // The current state is stored for the next tick's edge comparison, after both checks have
        // used the old values.
        reactions.swinging = player.swinging;
        reactions.hurtTime = player.hurtTime;
    }

    /**
     * Whether the coating shows its echo: always when it echoes without
     * reacting, otherwise only shortly after a reaction it answers to.
     */
    public static boolean echoing(QiCoating coating, int entityId) {
        // A coating without an echo never shows ghosts, whatever its reactions.
        if (!coating.echoes()) return false;
        if (!coating.reacts()) return true;
        // -1 asks for either arm, so a swing on one arm also wakes the echo on the other.
        Impact latest = latestReaction(coating, entityId, -1);
        return latest != null && Util.getMillis() - latest.startMillis() < ECHO_TRIGGER_MILLIS;
    }

    /**
     * The packed impact data of the latest reaction on one arm.
     */
    private static int impactData(QiCoating coating, int entityId, int arm) {
        // Arm index 0 is right, 1 is left, as recorded by watchReactions.
        return impactData(latestReaction(coating, entityId, arm));
    }

    /**
     * The packed impact data of the latest reaction on either arm.
     */
    public static int latestImpactData(QiCoating coating, int entityId) {
        return impactData(latestReaction(coating, entityId, -1));
    }

    private static int impactData(Impact impact) {
        if (impact == null) return NO_IMPACT;
        // Age is wall-clock millis since the reaction started, compared against the 2000 ms
        // lifetime.
        long age = Util.getMillis() - impact.startMillis();
        if (age >= IMPACT_MILLIS) return NO_IMPACT;
        // Example: an impact 1000 ms old gives round(0.5 * 254) = 127, packed as 127 << 8 | seed;
        // the largest live value is round(1999 / 2000 * 254) = 254, so the 255 in NO_IMPACT's age
        // byte cannot come from a live impact.
        int strength = Math.round(age / (float) IMPACT_MILLIS * 254.0f);
        // Scaled age in the high byte, the impact's seed in the low byte.
        return strength << 8 | impact.seed();
    }

    /**
     * The newest impact among the reactions the coating answers to, on the
     * given arm or on either one ({@code -1}).
     */
    private static Impact latestReaction(QiCoating coating, int entityId, int arm) {
        // No entry means the player has no reacting coating this tick or has not been seen yet,
        // and both read as no impact.
        Reactions reactions = REACTIONS.get(entityId);
        return reactions == null ? null : reactions.latest(coating, arm);
    }

    /**
     * The body's opacity as the coating's effects ask for it; fully opaque for
     * invisible or uncoated players.
     */
    public static float bodyAlpha(AvatarRenderState state) {
        // Invisible players keep full opacity, so an effect cannot hide a player differently from
        // vanilla invisibility.
        if (state.isInvisible) return 1.0f;
        QiCoating coating = coatingFor(state);
        return coating == null ? 1.0f : bodyAlpha(coating);
    }

    /**
     * The lowest alpha any known effect asks for wins; an empty effect list or unregistered ids
     * leave it at 1.
     */
    private static float bodyAlpha(QiCoating coating) {
        float alpha = 1.0f;
        for (Identifier id : coating.definition().effects()) {
            QiCoatingEffect effect = EFFECTS.get(id);
            if (effect != null) alpha = Math.min(alpha, effect.bodyAlpha());
        }
        return alpha;
    }

    @Override
    public void submit(@NonNull PoseStack poseStack, @NonNull SubmitNodeCollector submitNodeCollector, int lightCoords, AvatarRenderState state,
                       float yRot, float xRot) {
        // Invisibility hides the coating along with the player.
        if (state.isInvisible) return;
        // Slim skins use 3-pixel arms, which changes the arm shell bounds.
        boolean slim = state.skin.model() == PlayerModelType.SLIM;
        // The film is submitted before the coating checks, so it shows on players with no coating
        // or with a sword-qi coating.
        submitBarrierFilm(poseStack, submitNodeCollector, state, slim);
        QiCoating coating = coatingFor(state);
        if (coating == null || coating.swordQi()) return;
        // A whole-body coating covers the body; any other only the arms.
        if (coating.wholeBody()) {
            submitBodyLayer(poseStack, submitNodeCollector, lightCoords, state, coating, slim);
            return;
        }
        // Both arms go through the same path as the first-person arm, under the third-person model
        // pose.
        submitArm(poseStack, submitNodeCollector, lightCoords, state, coating, HumanoidArm.RIGHT, slim);
        submitArm(poseStack, submitNodeCollector, lightCoords, state, coating, HumanoidArm.LEFT, slim);
    }

    // The Qi Barrier film over every visible part, for non-spectators.
    private void submitBarrierFilm(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, AvatarRenderState state, boolean slim) {
        Minecraft minecraft = Minecraft.getInstance();
        // Spectators, or frames with no level, resolve to no entity and so to no film.
        Entity entity = minecraft.level == null || state.isSpectator ? null : minecraft.level.getEntity(state.id);
        QiBarrierVisualController.Film film = entity == null
                ? null : QiBarrierVisualController.film(entity.getUUID());
        QiCoatingLooks.ShellLook look = QiCoatingLooks.shell(QiBarrierVisualController.ID);
        // Without a film for this player, or without a registered look for the barrier id, nothing
        // is drawn.
        if (film == null || look == null) return;
        PlayerModel model = getParentModel();
        // Inflated by 0.1 pixel, the same stand-off the first-person film uses, and tinted with
        // the film's own colour.
        submitFilmShells(poseStack, submitNodeCollector, model, look, 0.1f, slim, film.color());
    }

    /**
     * A whole-body coating: the forged skin on every limb, the body shells,
     * the effects' own body geometry, and the echo ghosts while echoing.
     */
    private void submitBodyLayer(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, AvatarRenderState state,
                                 QiCoating coating, boolean slim) {
        // Spectators get no body coating at all, neither skin nor shells nor effect geometry.
        if (state.isSpectator) return;
        PlayerModel model = getParentModel();
        // The forged skin is drawn only when the definition declares a skin look.
        if (coating.definition().skin().isPresent()) {
            submitSkinLimbs(poseStack, submitNodeCollector, model, state, coating, lightCoords, slim);
        }
        float growth = freezeProgress(coating, state.id);
        boolean echoing = echoing(coating, state.id);
        // The shells are asked for their quiet look only while no echo is showing; the ghosts'
        // shells always use the non-quiet look.
        submitBodyShells(poseStack, submitNodeCollector, model, coating, slim, lightCoords, growth, !echoing);
        for (Identifier id : coating.definition().effects()) {
            QiCoatingEffect effect = EFFECTS.get(id);
            // Unregistered effect ids are skipped silently.
            if (effect != null) effect.submitBody(poseStack, submitNodeCollector, state);
        }
        if (!echoing) return;
        // Ghost copies of the whole model, scattered a little and re-rolled every
        // ECHO_STEP_MILLIS, each wearing its own body shells.
        RenderType echoType = RenderTypes.entityTranslucent(state.skin.body().texturePath());
        // The overlay carries the hurt flash, so ghosts redden along with the body.
        int overlayCoords = LivingEntityRenderer.getOverlayCoords(state, 0.0f);
        long step = Util.getMillis() / ECHO_STEP_MILLIS;
        for (int echo = 0; echo < ECHO_COUNT; echo++) {
            // The seed mixes the time step, the ghost index and the entity id, so the two ghosts
            // and different players scatter apart but stay put within one 90 ms step.
            RandomSource random = RandomSource.create(step * 31 + echo * 7 + state.id);
            // x and z fall in -1.5..1.5 pixels, y in -0.75..0.75.
            float x = (random.nextFloat() - 0.5f) * 2.0f * BODY_ECHO_SPREAD;
            float y = (random.nextFloat() - 0.5f) * BODY_ECHO_SPREAD;
            float z = (random.nextFloat() - 0.5f) * 2.0f * BODY_ECHO_SPREAD;
            poseStack.pushPose();
            // Offsets are in model pixels; dividing by 16 turns them into block units for the pose
            // stack.
            poseStack.translate(x / 16.0f, y / 16.0f, z / 16.0f);
            submitNodeCollector.submitModel(model, state, poseStack, echoType,
                    lightCoords, overlayCoords, ECHO_TINT, null, 0, null);
            // The shells are drawn again inside the ghost's translation, so each ghost carries its
            // own copy of them.
            submitBodyShells(poseStack, submitNodeCollector, model, coating, slim, lightCoords, growth, false);
            poseStack.popPose();
        }
    }

    /**
     * A whole-body coating's shells: textured shells when the definition has a
     * texture, otherwise the look's limb pattern or full-body film. A body
     * coating that declares no body shells draws none.
     */
    private static void submitBodyShells(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, PlayerModel model,
                                         QiCoating coating, boolean slim, int lightCoords, float growth, boolean quiet) {
        QiCoatingDefinition.Shells shells = coating.definition().shells().orElse(null);
        // A coating whose shells declare no body section draws no body shells, even if it has arm
        // layers.
        if (shells == null || shells.body().isEmpty()) return;
        QiCoatingDefinition.Body body = shells.body().get();
        // A shell texture takes precedence over any look; the texture path does its own limb
        // handling and gets the growth directly.
        if (shells.texture().isPresent()) {
            QiCoatingTextureShells.submitBody(poseStack, submitNodeCollector, model,
                    shells.texture().get(), body, slim, lightCoords, growth);
            return;
        }
        // orElseThrow means a definition with body shells but neither texture nor look fails here
        // at render time.
        QiCoatingLooks.ShellLook look = QiCoatingLooks.shell(shells.look(quiet).orElseThrow());
        if (look == null) return;
        // LIMBS draws per-limb pattern boxes; any other mode draws a film box over all six parts.
        if (body.mode() == QiCoatingDefinition.BodyMode.LIMBS) {
            submitLimbPatternShells(poseStack, submitNodeCollector, model, look, body, slim);
        } else {
            // -1 is the same default colour the shorter submitPartShell overload passes.
            submitFilmShells(poseStack, submitNodeCollector, model, look, body.inflate(), slim, -1);
        }
    }

    /**
     * One shell box around each of the six body parts, inflated by
     * {@code inflate} and tinted with {@code color}.
     */
    private static void submitFilmShells(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, PlayerModel model,
                                         QiCoatingLooks.ShellLook look, float inflate, boolean slim, int color) {
        RenderType renderType = renderType(look);
        // One shared style offset for all six boxes, unlike the limb-pattern path where each limb
        // gets its own.
        float styleOffset = look.style() * 2.0f;
        float armWidth = armWidth(slim);

        poseStack.pushPose();
        // Root first, then each part's transform inside submitPartShell, the same chain the model
        // itself uses.
        model.root().translateAndRotate(poseStack);
        // Bounds are part-local pixels: head 8x8x8 above its pivot, body 8x12x4 below it.
        submitPartShell(poseStack, submitNodeCollector, model.head, renderType, styleOffset,
                -4.0f, 4.0f, -8.0f, 0.0f, -4.0f, 4.0f, true, inflate, false, color);
        submitPartShell(poseStack, submitNodeCollector, model.body, renderType, styleOffset,
                -4.0f, 4.0f, 0.0f, 12.0f, -2.0f, 2.0f, true, inflate, false, color);
        // Arms mirror each other: for a slim skin the right arm spans -2..1 and the left -1..2.
        submitPartShell(poseStack, submitNodeCollector, model.rightArm, renderType, styleOffset,
                1.0f - armWidth, 1.0f, -2.0f, 10.0f, -2.0f, 2.0f, true, inflate, false, color);
        submitPartShell(poseStack, submitNodeCollector, model.leftArm, renderType, styleOffset,
                -1.0f, armWidth - 1.0f, -2.0f, 10.0f, -2.0f, 2.0f, true, inflate, false, color);
        // Legs are 4x12x4 hanging from their pivots.
        submitPartShell(poseStack, submitNodeCollector, model.rightLeg, renderType, styleOffset,
                -2.0f, 2.0f, 0.0f, 12.0f, -2.0f, 2.0f, true, inflate, false, color);
        submitPartShell(poseStack, submitNodeCollector, model.leftLeg, renderType, styleOffset,
                -2.0f, 2.0f, 0.0f, 12.0f, -2.0f, 2.0f, true, inflate, false, color);
        poseStack.popPose();
    }

    /**
     * Shells on the limbs only, each with its own style offset; arms are left
     * out for legs-only bodies.
     */
    private static void submitLimbPatternShells(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, PlayerModel model,
                                                QiCoatingLooks.ShellLook look, QiCoatingDefinition.Body body, boolean slim) {
        // Limb pattern boxes leave out head and torso, have no top cap, and use square caps.
        RenderType renderType = renderType(look);
        float inflate = body.inflate();
        float armWidth = armWidth(slim);

        poseStack.pushPose();
        model.root().translateAndRotate(poseStack);
        if (!body.legsOnly()) {
            // Style offsets are indexed 0 right arm, 1 left arm, 2 right leg, 3 left leg.
            submitPartShell(poseStack, submitNodeCollector, model.rightArm, renderType, limbStyleOffset(look, 0),
                    1.0f - armWidth, 1.0f, -2.0f, 10.0f, -2.0f, 2.0f, false, inflate, true);
            submitPartShell(poseStack, submitNodeCollector, model.leftArm, renderType, limbStyleOffset(look, 1),
                    -1.0f, armWidth - 1.0f, -2.0f, 10.0f, -2.0f, 2.0f, false, inflate, true);
        }
        // Legs are drawn even for legs-only bodies; only the arm pair is conditional.
        submitPartShell(poseStack, submitNodeCollector, model.rightLeg, renderType, limbStyleOffset(look, 2),
                -2.0f, 2.0f, 0.0f, 12.0f, -2.0f, 2.0f, false, inflate, true);
        submitPartShell(poseStack, submitNodeCollector, model.leftLeg, renderType, limbStyleOffset(look, 3),
                -2.0f, 2.0f, 0.0f, 12.0f, -2.0f, 2.0f, false, inflate, true);
        poseStack.popPose();
    }

    /**
     * The forged skin over the whole body: arms and legs always, torso and head
     * too when the coating covers them, each with its share of the pour.
     */
    private static void submitSkinLimbs(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, PlayerModel model,
                                        AvatarRenderState state, QiCoating coating, int lightCoords, boolean slim) {
        Identifier skin = state.skin.body().texturePath();
        float progress = freezeProgress(coating, state.id);
        // Only coatings covering head and torso split the fill into staggered shares; otherwise
        // arms and legs all follow the overall progress and head and torso get no skin.
        boolean staggered = coating.coversHeadAndTorso();
        // Example with overall progress 0.45: arms (0.45 - 0.1) / 0.7 = 0.5, legs 0.45 / 0.4
        // clamped to 1, torso 0.125 and head 0.
        float armProgress = staggered ? partProgress(progress, ARMS_POUR) : progress;
        float legProgress = staggered ? partProgress(progress, LEGS_POUR) : progress;

        poseStack.pushPose();
        model.root().translateAndRotate(poseStack);
        // Arms take their own arm's impact (0 right, 1 left); legs, torso and head never show
        // impacts.
        submitPosedSkinLimb(poseStack, submitNodeCollector, model.rightArm, skin, coating, armProgress,
                impactData(coating, state.id, 0), lightCoords,
                skinLimb(slim, "right_arm", state.showRightSleeve), armCenterX(HumanoidArm.RIGHT, slim),
                HAND_TIP_Y);
        submitPosedSkinLimb(poseStack, submitNodeCollector, model.leftArm, skin, coating, armProgress,
                impactData(coating, state.id, 1), lightCoords,
                skinLimb(slim, "left_arm", state.showLeftSleeve), armCenterX(HumanoidArm.LEFT, slim),
                HAND_TIP_Y);
        // Legs, torso and head use centre X 0 and tip Y 12, the bottom of their 12-pixel boxes,
        // which orients the height value and the outward lift.
        submitPosedSkinLimb(poseStack, submitNodeCollector, model.rightLeg, skin, coating, legProgress,
                NO_IMPACT, lightCoords, skinLimb(slim, "right_leg", state.showRightPants), 0.0f, 12.0f);
        submitPosedSkinLimb(poseStack, submitNodeCollector, model.leftLeg, skin, coating, legProgress,
                NO_IMPACT, lightCoords, skinLimb(slim, "left_leg", state.showLeftPants), 0.0f, 12.0f);
        if (staggered) {
            submitPosedSkinLimb(poseStack, submitNodeCollector, model.body, skin, coating,
                    partProgress(progress, TORSO_POUR), NO_IMPACT, lightCoords,
                    skinLimb(slim, "body", state.showJacket), 0.0f, 12.0f);
            // The head's tip Y is 0, its neck edge, so its height value runs from 0 there to 8 /
            // 12 ≈ 0.67 at the crown.
            submitPosedSkinLimb(poseStack, submitNodeCollector, model.head, skin, coating,
                    partProgress(progress, HEAD_POUR), NO_IMPACT, lightCoords,
                    skinLimb(slim, "head", state.showHat), 0.0f, 0.0f);
        }
        poseStack.popPose();
    }

    /** The overall progress rescaled to one part's share, clamped to 0..1. */
    private static float partProgress(float progress, float[] share) {
        // Below the share's start the result is 0 and past its end 1; a share whose two ends were
        // equal would divide by zero.
        return Mth.clamp((progress - share[0]) / (share[1] - share[0]), 0.0f, 1.0f);
    }

    /** Draws a skin limb under the pose of the visible model part it covers. */
    private static void submitPosedSkinLimb(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, ModelPart part, Identifier skin,
                                            QiCoating coating, float progress, int impact, int lightCoords, ModelPart limb, float centerX,
                                            float tipY) {
        // Hidden model parts, such as those the renderer turns off, get no skin either.
        if (!part.visible) return;
        poseStack.pushPose();
        // The cached limb has a zero pose, so the visible part's transform is what places and
        // rotates it.
        part.translateAndRotate(poseStack);
        submitSkinLimb(poseStack, submitNodeCollector, skin, coating, progress, impact, lightCoords, limb, centerX, tipY);
        poseStack.popPose();
    }

    static float armWidth(boolean slim) {
        // Slim skins have 3-pixel arms, classic skins 4.
        return slim ? 3.0f : 4.0f;
    }

    static float armMinX(HumanoidArm side, boolean slim) {
        // The right arm spans 1 - width..1 and the left -1..width - 1, so a classic right arm is
        // -3..1 and a left -1..3.
        return side == HumanoidArm.RIGHT ? 1.0f - armWidth(slim) : -1.0f;
    }

    static float armCenterX(HumanoidArm side, boolean slim) {
        // Example: a classic right arm's centre is -3 + 2 = -1, a slim left arm's is -1 + 1.5 =
        // 0.5.
        return armMinX(side, slim) + armWidth(slim) * 0.5f;
    }

    private static void submitSkinLimb(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, Identifier skin, QiCoating coating,
                                       float progress, int impact, int lightCoords, ModelPart limb, float centerX, float tipY) {
        submitSkinLimb(poseStack, submitNodeCollector, skin, coating, progress, impact, lightCoords, limb, centerX, tipY, null);
    }

    private static void submitSkinLimb(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, Identifier skin, QiCoating coating,
                                       float progress, int impact, int lightCoords, ModelPart limb, float centerX, float tipY,
                                       ShellGeometry.Patches patches) {
        // A skin look that maps to no pipeline draws nothing.
        RenderPipeline pipeline = coating.definition().skin().map(look -> QiCoatingLooks.skin(look.look())).orElse(null);
        if (pipeline == null) return;
        // Whole-body coatings set the mantle bit in the packed vertex data.
        boolean wholeBody = coating.wholeBody();
        AfterShaderPackDraws.submitCustomGeometry(submitNodeCollector, poseStack, ModRenderTypes.qiCoatingSkin(pipeline, skin), (pose, buffer) -> {
            PoseStack limbPose = new PoseStack();
            limbPose.last().set(pose);
            // Wrapping the buffer means the limb's own vertices are rewritten by
            // SkinCoatingConsumer before they reach the real consumer; pose.pose() becomes its
            // limb-to-world matrix.
            limb.render(limbPose, new SkinCoatingConsumer(buffer, pose.pose(), wholeBody, progress, impact, centerX, tipY, patches),
                    lightCoords, OverlayTexture.NO_OVERLAY);
        });
    }

    private static ModelPart skinLimb(boolean slim, String name, boolean outerLayer) {
        // Baking happens once per key; later calls return the same ModelPart, so callers must not
        // leave pose changes on it.
        return SKIN_LIMBS.computeIfAbsent(new SkinLimbKey(slim, name, outerLayer), key -> {
            // A separate, unposed copy of the limb baked from the player layer.
            ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(key.slim() ?
                    ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER);
            ModelPart limb = root.getChild(key.name());
            // A zero initial pose plus resetPose strips the limb's default pivot offset, leaving
            // placement entirely to the caller's transform.
            limb.setInitialPose(PartPose.ZERO);
            limb.resetPose();
            // Each limb's overlay child: sleeves for arms, pants for legs, jacket for the body and
            // hat for the head and any other name.
            String laySlot = switch (key.name()) {
                case "right_arm" -> "right_sleeve";
                case "left_arm" -> "left_sleeve";
                case "right_leg" -> "right_pants";
                case "left_leg" -> "left_pants";
                case "body" -> "jacket";
                default -> "hat";
            };
            // Outer-layer visibility is part of the key, so a limb with and without its sleeve are
            // two separate cached parts.
            limb.getChild(laySlot).visible = key.outerLayer();
            return limb;
        });
    }

    /**
     * The coating's recorded growth for the entity; fully grown when the entity
     * is not in the level.
     */
    private static float freezeProgress(QiCoating coating, int entityId) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(entityId);
        // No entity in the level, for example while the level is unloaded, means the coating
        // counts as fully grown.
        if (entity == null) return 1.0f;
        return QiCoatingClientState.growth(entity.getUUID(), coating);
    }

    private static float limbStyleOffset(QiCoatingLooks.ShellLook look, int limb) {
        // Each limb's style index is doubled, the same scaling as the shared look style.
        return look.limbStyle(limb) * 2.0f;
    }

    private static void submitPartShell(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, ModelPart part, RenderType renderType,
                                        float styleOffset, float minX, float maxX, float minY, float maxY, float minZ, float maxZ, boolean topCap,
                                        float inflate, boolean squareCap) {
        // Colour -1 is passed as the default for shells that take no tint of their own.
        submitPartShell(poseStack, submitNodeCollector, part, renderType, styleOffset, minX, maxX, minY, maxY, minZ, maxZ, topCap, inflate, squareCap, -1);
    }

    // A shell box around a visible model part, under the part's transform.
    // `squareCap` fits the cap's V span to the box's own proportions.
    private static void submitPartShell(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, ModelPart part, RenderType renderType,
                                        float styleOffset, float minX, float maxX, float minY, float maxY, float minZ, float maxZ, boolean topCap,
                                        float inflate, boolean squareCap, int color) {
        if (!part.visible) return;
        // Square caps scale the cap's V span to depth over height; e.g. a 4-deep, 12-tall leg with
        // inflate 0.5 gives 5 / 13 ≈ 0.385, while other shells use a fixed 0.15.
        float capVSpan = squareCap ? (maxZ - minZ + 2f * inflate) / (maxY - minY + 2f * inflate) : 0.15f;
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        AfterShaderPackDraws.submitCustomGeometry(submitNodeCollector, poseStack, renderType, (pose, buffer) -> ShellGeometry.emitBox(pose, buffer,
                minX - inflate, maxX + inflate, minY - inflate, maxY + inflate, minZ - inflate, maxZ + inflate, styleOffset, color, topCap, capVSpan));
        poseStack.popPose();
    }

    private static QiCoating coatingFor(AvatarRenderState state) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return null;
        Entity entity = minecraft.level.getEntity(state.id);
        // Only the BODY channel feeds this layer; other channels are not drawn by it.
        return entity == null ? null : QiCoatingClientState.get(entity.getUUID(), QiCoatingChannel.BODY);
    }

    private void submitArm(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, AvatarRenderState state, QiCoating coating,
                           HumanoidArm side, boolean slim) {
        // Spectators get no arm coating in third person.
        if (state.isSpectator) return;
        PlayerModel model = getParentModel();
        ModelPart arm = model.getArm(side);

        poseStack.pushPose();
        model.root().translateAndRotate(poseStack);
        // Root then arm transform, so the coated arm follows the model's animation as the skin
        // does.
        arm.translateAndRotate(poseStack);
        boolean sleeve = side == HumanoidArm.RIGHT ? state.showRightSleeve : state.showLeftSleeve;
        submitCoatedArm(poseStack, submitNodeCollector, coating,
                state.skin.body().texturePath(), lightCoords,
                LivingEntityRenderer.getOverlayCoords(state, 0.0f),
                side, slim, sleeve, state.id);
        poseStack.popPose();
    }

    /**
     * One coated arm: gather specks, the forged skin, the shells, the echo
     * ghosts and the effects. Shared by third-person and first-person.
     */
    private static void submitCoatedArm(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, QiCoating coating, Identifier skinTexture,
                                        int lightCoords, int overlayCoords,
                                        HumanoidArm side, boolean slim, boolean sleeve, int entityId) {
        // Growth drives the specks, the skin, the shells and the effect fade alike.
        float growth = freezeProgress(coating, entityId);
        // FADE fades the skin in; PATCHES reveals it in patches around the
        // gather landings.
        QiCoatingDefinition.Gather gather = coating.definition().gather().orElse(null);
        boolean fade = gather != null && gather.style() == QiCoatingDefinition.GatherStyle.FADE;
        // Patch landings spread to the same reach as the shells or, without shell layers, to
        // GATHER_SKIN_REACH.
        ShellGeometry.Patches patches = gather != null
                && gather.style() == QiCoatingDefinition.GatherStyle.PATCHES
                ? new ShellGeometry.Patches(
                        QiCoatingGather.landings(gather, side, slim, gatherReach(coating)), growth)
                : null;
        if (gather != null) {
            // Specks are drawn for every gather style, including FADE and PATCHES.
            QiCoatingGather.submitSpecks(poseStack, submitNodeCollector, gather, side, slim, gatherReach(coating), growth);
        }
        if (coating.definition().skin().isPresent()) {
            // With patches the skin is drawn at full progress because the reveal comes from which
            // cells are emitted; FADE uses the fade curve and other coatings the raw growth.
            float skinProgress = fade ? QiCoatingGather.fadeAmount(growth) : patches != null ? 1.0f : growth;
            submitSkinLimb(poseStack, submitNodeCollector, skinTexture, coating, skinProgress,
                    impactData(coating, entityId, side == HumanoidArm.RIGHT ? 0 : 1), lightCoords,
                    skinLimb(slim, side == HumanoidArm.RIGHT ? "right_arm" : "left_arm", sleeve),
                    armCenterX(side, slim), HAND_TIP_Y, patches);
        }
        boolean echoing = echoing(coating, entityId);
        // Shells use their quiet look unless the echo is showing.
        submitShells(poseStack, submitNodeCollector, coating, side, slim, lightCoords, growth, !echoing, entityId);
        if (echoing) {
            submitEchoes(poseStack, submitNodeCollector, coating, skinTexture, lightCoords, overlayCoords, side, slim, sleeve, growth, entityId);
        }
        if (!coating.definition().effects().isEmpty()) {
            QiCoatingEffect.Arm effectArm = new QiCoatingEffect.Arm(side, slim, sleeve,
                    skinTexture, lightCoords, overlayCoords,
                    fade || patches != null ? QiCoatingGather.fadeAmount(growth) : 1.0f);
            for (Identifier id : coating.definition().effects()) {
                QiCoatingEffect effect = EFFECTS.get(id);
                if (effect != null) effect.submitArm(poseStack, submitNodeCollector, effectArm);
            }
        }
    }

    /**
     * The arm's echo: translucent ghost arms, scattered a little and re-rolled
     * every {@code ECHO_STEP_MILLIS}, each wearing the arm's shells.
     */
    private static void submitEchoes(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, QiCoating coating, Identifier skinTexture,
                                     int lightCoords, int overlayCoords,
                                     HumanoidArm side, boolean slim, boolean sleeve, float growth, int entityId) {
        // Time steps of 90 ms, as in the whole-body echo.
        long step = Util.getMillis() / ECHO_STEP_MILLIS;
        for (int echo = 0; echo < ECHO_COUNT; echo++) {
            // The seed uses the arm side rather than the entity id, so at a given moment the same
            // arm on every player scatters identically.
            RandomSource random = RandomSource.create(step * 31 + echo * 7 + side.ordinal());
            // x and z fall in -0.9..0.9 pixels, y in -0.45..0.45.
            float x = (random.nextFloat() - 0.5f) * 2.0f * ECHO_SPREAD;
            float y = (random.nextFloat() - 0.5f) * ECHO_SPREAD;
            float z = (random.nextFloat() - 0.5f) * 2.0f * ECHO_SPREAD;
            poseStack.pushPose();
            poseStack.translate(x / 16.0f, y / 16.0f, z / 16.0f);
            submitGhostArm(poseStack, submitNodeCollector, skinTexture, lightCoords, overlayCoords, side, slim, sleeve, ECHO_TINT);
            // Ghost shells are always drawn with the non-quiet look.
            submitShells(poseStack, submitNodeCollector, coating, side, slim, lightCoords, growth, false, entityId);
            poseStack.popPose();
        }
    }

    static void submitGhostArm(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, Identifier skinTexture, int lightCoords,
                               int overlayCoords, HumanoidArm side, boolean slim, boolean sleeve, int tint) {
        ModelPart arm = ghostArm(slim, side, sleeve);
        // The ghost is drawn from the cached unposed limb with the translucent entity render type,
        // so the tint's alpha shows through.
        AfterShaderPackDraws.submitCustomGeometry(submitNodeCollector, poseStack, ModRenderTypes.qiCoatingEntityTranslucent(skinTexture), (pose, buffer) -> {
            PoseStack armPose = new PoseStack();
            armPose.last().set(pose);
            arm.render(armPose, buffer, lightCoords, overlayCoords, tint);
        });
    }

    private static ModelPart ghostArm(boolean slim, HumanoidArm side, boolean sleeve) {
        // Ghost arms share the same cached limbs as the forged skin.
        return skinLimb(slim, side == HumanoidArm.RIGHT ? "right_arm" : "left_arm", sleeve);
    }

    private static void submitShells(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, QiCoating coating, HumanoidArm side, boolean slim,
                                     int lightCoords, float growth, boolean quiet, int entityId) {
        QiCoatingDefinition.Shells shells = coating.definition().shells().orElse(null);
        // Arm shells need at least one layer; a body-only shell definition draws nothing on the
        // arms.
        if (shells == null || shells.layers().isEmpty()) return;
        QiCoatingDefinition.Gather gather = coating.definition().gather().orElse(null);
        if (shells.texture().isPresent()) {
            QiCoatingTextureShells.submitArm(poseStack, submitNodeCollector, shells.texture().get(),
                    shells.layers(), side, slim, lightCoords, growth, gather);
            return;
        }
        // As in submitBodyShells, a definition with layers but neither texture nor look throws
        // here.
        QiCoatingLooks.ShellLook look = QiCoatingLooks.shell(shells.look(quiet).orElseThrow());
        if (look == null) return;
        boolean fade = gather != null && gather.style() == QiCoatingDefinition.GatherStyle.FADE;
        ShellGeometry.Patches patches;
        if (gather != null && gather.style() == QiCoatingDefinition.GatherStyle.PATCHES) {
            // Landings spread as far as the shell layers reach.
            float reach = QiCoatingTextureShells.maxReach(shells.layers());
            patches = new ShellGeometry.Patches(QiCoatingGather.landings(gather, side, slim, reach), growth);
        } else {
            patches = null;
        }
        float armWidth = armWidth(slim);
        float minX = armMinX(side, slim);
        float maxX = minX + armWidth;
        // Per-limb looks give each arm its own style (0 right, 1 left); others share the look's
        // style, doubled.
        float shiftedStyle = look.perLimb() ? limbStyleOffset(look, side == HumanoidArm.RIGHT ? 0 : 1)
                : look.style() * 2.0f;
        List<QiCoatingDefinition.Layer> layers = shells.layers();
        // The foliage tint is computed once per submission rather than per layer, outside the
        // deferred callback.
        int foliage = look.foliage() ? foliageTint(coating, entityId, lightCoords) : 0;
        AfterShaderPackDraws.submitCustomGeometry(submitNodeCollector, poseStack, renderType(look), (pose, buffer) -> {
            for (QiCoatingDefinition.Layer layer : layers) {
                // Foliage looks take the biome tint instead of the layer colour.
                int color = look.foliage() ? foliage : layer.color();
                // FADE takes precedence over a growing look; the two are never applied together.
                if (fade) color = QiCoatingGather.fade(color, growth);
                // Growing looks drive alpha from the growth.
                else if (look.grows()) {
                    // The layer's RGB stays and only alpha is replaced; e.g. growth 0.5 gives
                    // round(127.5) = 128.
                    color = ARGB.color(Math.round(Mth.clamp(growth, 0f, 1f) * 255f), color);
                }
                ShellGeometry.emitShell(pose, buffer, minX, maxX, shiftedStyle, layer, color, patches);
            }
        });
    }

    /**
     * The biome foliage colour for the coating, darkened by the lightmap and
     * made opaque; a fixed green when the entity is not in the level.
     */
    public static int foliageTint(QiCoating coating, int entityId, int lightCoords) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(entityId);
        // The biome colour at the entity's block position is handed to the client state along with
        // the coating, which decides the final foliage colour.
        int foliage = entity == null ? 0xFF48B518 : QiCoatingClientState.foliage(entity.getUUID(), coating,
                BiomeColors.getAverageFoliageColor(minecraft.level, entity.blockPosition()));
        // Multiplying by the lightmap colour darkens the tint in dark places; the result is then
        // forced fully opaque.
        return ARGB.opaque(ARGB.multiply(foliage, LightmapColor.of(lightCoords)));
    }

    /** The render type for a look's render route. */
    private static RenderType renderType(QiCoatingLooks.ShellLook look) {
        // Every render route maps to one render type; a route added to the enum would stop this
        // switch compiling.
        return switch (look.render()) {
            case NORMAL -> ModRenderTypes.qiCoating();
            case DEPTH -> ModRenderTypes.qiCoatingDepth();
        };
    }

    private static float gatherReach(QiCoating coating) {
        // The widest shell layer's reach when the coating has layers; otherwise GATHER_SKIN_REACH,
        // 7 pixels.
        return coating.definition().shells()
                .filter(shells -> !shells.layers().isEmpty())
                .map(shells -> QiCoatingTextureShells.maxReach(shells.layers()))
                .orElse(GATHER_SKIN_REACH);
    }

    /**
     * Cache key for SKIN_LIMBS; being a record, equal fields give equal keys.
     */
    private record SkinLimbKey(boolean slim, String name, boolean outerLayer) {}

    /**
     * When a reaction started, in wall-clock millis, and its 7-bit seed.
     */
    private record Impact(long startMillis, int seed) {}

    /**
     * A player's latest impact per reaction and arm, plus the previous tick's
     * swing and hurt state for edge detection.
     */
    private static final class Reactions {
        /**
         * Matches the -1 that echoing and latestImpactData pass for either arm.
         */
        private static final int EITHER_ARM = -1;

        // Indexed by the reaction's ordinal, then by arm.
        private final Impact[][] last = new Impact[
                QiCoatingDefinition.Reaction.values().length][2];
        /**
         * Last tick's swinging flag, for detecting a new swing.
         */
        private boolean swinging;
        /**
         * Last tick's hurtTime, for detecting a new hurt.
         */
        private int hurtTime;

        private Reactions(boolean swinging, int hurtTime) {
            this.swinging = swinging;
            this.hurtTime = hurtTime;
        }

        private void record(QiCoatingDefinition.Reaction reaction, int arm, Impact impact) {
            // Only the latest impact per reaction and arm is kept; a new one overwrites the old.
            last[reaction.ordinal()][arm] = impact;
        }

        /**
         * Reactions the coating does not answer to are skipped, so the same recorded history reads
         * differently per coating.
         */
        private Impact latest(QiCoating coating, int arm) {
            Impact latest = null;
            for (QiCoatingDefinition.Reaction reaction : QiCoatingDefinition.Reaction.values()) {
                if (!coating.reactsTo(reaction)) continue;
                for (int side = 0; side < 2; side++) {
                    Impact impact = last[reaction.ordinal()][side];
                    // The comparison is strictly greater, so a HURT recorded on both arms in the
                    // same millisecond returns the right arm's impact for an either-arm query.
                    if ((arm == EITHER_ARM || arm == side) && impact != null
                            && (latest == null || impact.startMillis() > latest.startMillis())) {
                        latest = impact;
                    }
                }
            }
            return latest;
        }
    }

    /**
     * Re-emits a limb's skin vertices lifted slightly off the limb, with the
     * coating data (impact age, mantle flag and seed, progress, height below
     * the tip) packed into the vertex colour. With patches, each source quad is
     * cut into texel cells and only the revealed cells are emitted.
     */
    private static final class SkinCoatingConsumer extends DelegatingVertexConsumer {
        /**
         * A copy of the pose, used to map lifted limb-space points back to world space.
         */
        private final Matrix4f limbToWorld;
        /**
         * Inverse of the pose, used to take incoming world vertices back into limb space.
         */
        private final Matrix4f worldToLimb;
        /**
         * Reused for every vertex, so one consumer must not be fed from two places at once.
         */
        private final Vector3f scratch = new Vector3f();
        /**
         * Bit 7 is the mantle flag and bits 0-6 the impact seed; it is written to the red channel.
         */
        private final int coating;
        /**
         * Progress scaled to 0..255, written to the green channel.
         */
        private final int progress;
        /**
         * Age byte of the packed impact, 255 for no impact, written to the alpha channel.
         */
        private final int impactAge;
        private final float centerX;
        private final float tipY;
        private final ShellGeometry.Patches patches;
        // The current quad's corners: position, uv, overlay, light, normal.
        private final float[][] held = new float[4][10];
        /**
         * Corners held so far; the fourth completes a quad.
         */
        private int heldCount;

        private SkinCoatingConsumer(VertexConsumer delegate, Matrix4fc limbToWorld, boolean mantle, float progress,
                int impact, float centerX, float tipY, ShellGeometry.Patches patches) {
            super(delegate);
            this.limbToWorld = new Matrix4f(limbToWorld);
            this.worldToLimb = new Matrix4f(limbToWorld).invert();
            // Example: a mantle coating with NO_IMPACT gives 128 | 0 = 128; a non-mantle one with
            // seed 45 gives 45.
            this.coating = (mantle ? 128 : 0) | (impact & 127);
            // Shifting past the seed byte leaves the scaled age; NO_IMPACT gives 255.
            this.impactAge = impact >> 8 & 255;
            // e.g. a progress of 0.5 becomes round(127.5) = 128.
            this.progress = Math.round(progress * 255.0f);
            this.centerX = centerX;
            this.tipY = tipY;
            this.patches = patches;
        }

        /**
         * The incoming colour is dropped; emit replaces it with the packed coating data.
         */
        @Override
        public void addVertex(float x, float y, float z, int color, float u, float v, int overlayCoords, int lightCoords, float nx, float ny, float nz) {
            // Back into the limb's own space, in pixels.
            Vector3f local = worldToLimb.transformPosition(x, y, z, scratch).mul(16.0f);
            if (patches == null) {
                emit(local.x, local.y, local.z, u, v, overlayCoords, lightCoords, nx, ny, nz);
                return;
            }
            float[] vertex = held[heldCount];
            vertex[0] = local.x; vertex[1] = local.y; vertex[2] = local.z;
            vertex[3] = u; vertex[4] = v;
            vertex[5] = Float.intBitsToFloat(overlayCoords); vertex[6] = Float.intBitsToFloat(lightCoords);
            vertex[7] = nx; vertex[8] = ny; vertex[9] = nz;
            // Vertices are grouped in fours, so the limb's geometry is taken as quads, one per
            // face.
            if (++heldCount == 4) {
                heldCount = 0;
                emitPatched();
            }
        }

        private void emitPatched() {
            float[] q0 = held[0];
            float[] q1 = held[1];
            float[] q2 = held[2];
            float[] q3 = held[3];
            // One cell per texel of a 64-pixel skin along each edge of the quad.
            int cellsS = Math.max(1, Math.round(
                    (Math.abs(q1[3] - q0[3]) + Math.abs(q1[4] - q0[4])) * 64f));
            int cellsT = Math.max(1, Math.round(
                    (Math.abs(q3[3] - q0[3]) + Math.abs(q3[4] - q0[4])) * 64f));
            // Overlay and light are taken from the first corner for every cell of the quad.
            int overlayCoords = Float.floatToRawIntBits(q0[5]);
            int lightCoords = Float.floatToRawIntBits(q0[6]);
            // Holds an interpolated position and UV: x, y, z, u, v.
            float[] point = new float[5];
            for (int i = 0; i < cellsS; i++) {
                for (int j = 0; j < cellsT; j++) {
                    float s0 = (float) i / cellsS, s1 = (float) (i + 1) / cellsS;
                    float t0 = (float) j / cellsT, t1 = (float) (j + 1) / cellsT;
                    // Each cell is tested at its centre, with a per-pixel jitter, against the
                    // landings and the growth.
                    ShellGeometry.quadPoint(q0, q1, q2, q3, (s0 + s1) * 0.5f, (t0 + t1) * 0.5f, point);
                    // Unrevealed cells are simply not emitted, which is how patches grow without
                    // any alpha blending.
                    if (!QiCoatingGather.revealed(patches.landings(), patches.growth(),
                            point[0], point[1], point[2], QiCoatingGather.pixelJitter(
                                    point[0], point[1], point[2]))) continue;
                    // Corners follow the same order as the source quad's q0..q3, so each cell
                    // keeps the face's winding.
                    float[][] corners = {{s0, t0}, {s1, t0}, {s1, t1}, {s0, t1}};
                    for (float[] corner : corners) {
                        ShellGeometry.quadPoint(q0, q1, q2, q3, corner[0], corner[1], point);
                        // All cells reuse the first corner's normal, since the cells lie on one
                        // flat face.
                        emit(point[0], point[1], point[2], point[3], point[4],
                                overlayCoords, lightCoords, q0[7], q0[8], q0[9]);
                    }
                }
            }
        }

        private void emit(float x, float y, float z, float u, float v, int overlayCoords, int lightCoords, float nx, float ny, float nz) {
            Vector3f local = scratch.set(x, y, z);
            // 0 at the tip, 1 twelve pixels above it.
            float up = Mth.clamp((tipY - local.y) / 12.0f, 0.0f, 1.0f);
            // Push the vertex outward from the limb's center so the coat sits
            // just above the skin.
            local.add(Math.signum(local.x - centerX) * SKIN_COAT_LIFT,
                    Math.signum(local.y - (tipY - 6.0f)) * SKIN_COAT_LIFT,
                    Math.signum(local.z) * SKIN_COAT_LIFT);
            // Dividing by 16 goes back to block units before the pose maps the point to world
            // space; both steps change the scratch vector in place.
            Vector3f lifted = limbToWorld.transformPosition(local.div(16.0f));
            // Alpha carries the impact age, red the mantle bit and seed, green the progress and
            // blue the height above the tip.
            int data = ARGB.color(impactAge, coating, progress, Math.round(up * 255.0f));
            // UV, overlay, light and normal pass through unchanged, so the coat samples the same
            // skin texels as the limb beneath it.
            delegate.addVertex(lifted.x, lifted.y, lifted.z, data, u, v, overlayCoords, lightCoords, nx, ny, nz);
        }
    }
}
