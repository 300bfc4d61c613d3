package net.dorrinor.ascension.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.dorrinor.ascension.client.renderer.AfterShaderPackDraws;
import net.dorrinor.ascension.client.renderer.ModRenderTypes;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client visuals for Lightning Step: the local player's controlled dash, the paired cloud streak a dash leaves
 *  behind, and the cloud marks left under the feet. All geometry is submitted through
 *  {@link #submitBody} via {@link AfterShaderPackDraws#submitCustomGeometry}.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class LightningStepVisuals implements QiCoatingEffect {
	/**
	 * All state below is static; this instance exists only to carry the QiCoatingEffect hooks.
	 */
	static final LightningStepVisuals INSTANCE = new LightningStepVisuals();

	/**
	 * Base added to the streak's u coordinate; over a streak's full length u runs from 102 to 103.
	 */
	private static final float TRAIL_STYLE_OFFSET = 102f;
	private static final double TRAIL_LIFT = 0.02;
	/** Half the gap between the two foot-lane cloud trails. */
	private static final double TRAIL_FOOT_SIDE = 0.12;

	/**
	 * Each mark variant takes two u units: variant 2 starts at 104 + 2 × 2 = 108 and its quad
	 * spans u 108 to 109.
	 */
	private static final float MARK_STYLE_OFFSET = 104f;
	private static final int MARK_VARIANTS = 4;
	/**
	 * A mark lives 60 ticks; its last 20 are the fade.
	 */
	private static final int MARK_TICKS = 60;
	private static final int MARK_FADE_TICKS = 20;
	private static final double MARK_SPACING = 0.7;
	private static final double MARK_SIZE = 0.25;
	// Landing burst: the marks left on touching down after being airborne for a few ticks.
	private static final double MARK_LANDING_SIZE = 0.25;
	private static final int MARK_LANDING_AIR_TICKS = 4;
	/**
	 * Keyed by entity id. Entries are dropped once the entity is gone from the level, or at once
	 * when the effect turns off for a player.
	 */
	private static final Map<Integer, FootMarks> FOOT_MARKS = new HashMap<>();

	/**
	 * Controlled dash: four ticks at 1.75 blocks per tick, then one tick at 1.75 × 0.4 = 0.7.
	 */
	private static final int FLASH_TICKS = 4;
	private static final double FLASH_SPEED = 1.75;
	private static final double FLASH_KEEP = 0.4;

	private static final int FLASH_TRAIL_TICKS = 14;
	private static final int FLASH_TRAIL_FADE_TICKS = 14;
	private static final double FLASH_TRAIL_WIDTH = 0.3;
	private static final double FLASH_TRAIL_HEIGHT = 0.15;

	private static Vec3 flashDirection = Vec3.ZERO;
	private static int flashTicksLeft;

	private static final Map<Integer, List<FlashTrail>> FLASH_TRAILS = new HashMap<>();

	private static final float STEP_BODY_ALPHA = 0.9f;

	/**
	 * Scale the player renderer applies to the body; used when mapping world positions into model
	 * space.
	 */
	private static final float PLAYER_MODEL_SCALE = 15f / 16f;

	/** Runs a flash burst for any dash. {@code dirX}/{@code dirZ} are only used for the local player's brief
	 *  controlled dash and ignored for other entities. A dash traces a paired cloud streak and plants a cloud
	 *  under each foot at both ends of it. */
	public static void startLightningFlash(int entityId, float dirX, float dirZ) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		// No level before joining a world; an id that is not loaded client-side is ignored.
		Entity entity = level == null ? null : level.getEntity(entityId);
		if (entity == null) return;
		if (entity == minecraft.player) {
			flashDirection = new Vec3(dirX, 0, dirZ);
			// One extra tick so the final application uses the reduced FLASH_KEEP speed.
			flashTicksLeft = FLASH_TICKS + 1;
		}
		// The ribbon is recorded as it happens; the departure clouds are planted here.
		FlashTrail trail = new FlashTrail();
		trail.points.add(entity.position().add(0, FLASH_TRAIL_HEIGHT, 0));
		// Five more positions are recorded on later ticks, so a finished streak holds six points.
		trail.recordTicksLeft = FLASH_TICKS + 1;
		FLASH_TRAILS.computeIfAbsent(entityId, id -> new ArrayList<>()).add(trail);
		burstFootMarks(level, entity);
	}

	/** Re-applies the local player's dash velocity each tick while the dash lasts; the final tick keeps only a
	 *  fraction of the dash speed. */
	@SubscribeEvent
	public static void onClientTickPre(ClientTickEvent.Pre event) {
		Minecraft minecraft = Minecraft.getInstance();
		// Nothing is consumed while paused, so the dash resumes intact when the game continues.
		if (flashTicksLeft <= 0 || minecraft.player == null || minecraft.isPaused()) return;
		double speed = flashTicksLeft > 1 ? FLASH_SPEED : FLASH_SPEED * FLASH_KEEP;
		// Vertical speed is kept, so gravity and jumps still act during the dash.
		minecraft.player.setDeltaMovement(flashDirection.x * speed,
				minecraft.player.getDeltaMovement().y,
				flashDirection.z * speed);
		flashTicksLeft--;
	}

	/** Extends every active cloud streak by the dasher's current position, and drops any trail that has both
	 *  finished recording and faded out. When a trail stops recording, the arrival clouds are planted. */
	private static void recordFlashTrails(ClientLevel level) {
		long now = level.getGameTime();
		// An entity that has left the level loses all its streaks at once, without arrival clouds.
		FLASH_TRAILS.entrySet().removeIf((entry) -> {
			Entity entity = level.getEntity(entry.getKey());
			if (entity == null) return true;

			entry.getValue().removeIf((trail) -> {
				if (trail.recordTicksLeft > 0) {
					trail.points.add(entity.position().add(0, FLASH_TRAIL_HEIGHT, 0));
					if (--trail.recordTicksLeft == 0) {
						trail.endTick = now;
						burstFootMarks(level, entity);
					}
					return false;
				}
				// Kept 14 ticks after recording ends, the same as the 14-tick render fade. If
				// these two differ, a streak either vanishes early or lingers invisibly.
				return now - trail.endTick > FLASH_TRAIL_TICKS;
			});
			return entry.getValue().isEmpty();
		});
	}

	/** Plants a cloud under each foot at once. Shares the floor-marker trail the footsteps use. */
	private static void burstFootMarks(ClientLevel level, Entity entity) {
		FootMarks state = FOOT_MARKS.computeIfAbsent(entity.getId(), id -> new FootMarks());
		RandomSource random = level.getRandom();
		// Players use body yaw so the clouds line up with the drawn legs; other entities fall back
		// to their view yaw.
		float bodyRot = entity instanceof AbstractClientPlayer player ? player.yBodyRot : entity.getYRot();
		for (Vec3 foot : footPositions(entity.position(), bodyRot)) {
			state.marks.add(new FootMark(foot, bodyRot * Mth.DEG_TO_RAD, level.getGameTime(),
					random.nextInt(MARK_VARIANTS), MARK_SIZE));
		}
	}

	private static final class FlashTrail {
		private final List<Vec3> points = new ArrayList<>();
		/** Positions still to record; when this reaches zero the streak stops growing and fades out instead. */
		private int recordTicksLeft;
		/** Level tick on which recording ended; 0 while the streak is still growing. */
		private long endTick;
	}

	private static void recordFootMarks(ClientLevel level, AbstractClientPlayer player) {
		FootMarks state = FOOT_MARKS.computeIfAbsent(player.getId(), id -> new FootMarks());
		long now = level.getGameTime();
		// Expired marks are pruned only here, so they are cleared only while the effect is active.
		state.marks.removeIf((mark) -> now - mark.spawnTick > MARK_TICKS);

		RandomSource random = level.getRandom();
		Vec3 position = player.position();
		Vec3[] feet = footPositions(position, player.yBodyRot);
		if (player.onGround()) {
			// Only landings after four or more airborne ticks burst; shorter hops count as
			// ordinary steps.
			if (state.airTicks >= MARK_LANDING_AIR_TICKS) {
				// Landed after being airborne: both feet at once.
				for (Vec3 foot : feet) {
					state.marks.add(new FootMark(foot, player.yBodyRot * Mth.DEG_TO_RAD, now,
							random.nextInt(MARK_VARIANTS), MARK_LANDING_SIZE));
				}
				state.lastMark = position;
			} else if (state.lastMark == null || position.distanceTo(state.lastMark) >= MARK_SPACING) {
				state.marks.add(new FootMark(feet[state.nextFoot], player.yBodyRot * Mth.DEG_TO_RAD, now,
						random.nextInt(MARK_VARIANTS), MARK_SIZE));
				state.nextFoot = 1 - state.nextFoot;
				state.lastMark = position;
			}
			// Reset on every grounded tick, even when no mark is planted.
			state.airTicks = 0;
		} else {
			state.airTicks++;
		}
	}

	private static void submitFootMarks(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, AvatarRenderState state) {
		FootMarks marks = FOOT_MARKS.get(state.id);
		Minecraft minecraft = Minecraft.getInstance();
		if (marks == null || marks.marks.isEmpty() || minecraft.level == null) return;

		float time = minecraft.level.getGameTime() + state.partialTick;
		Vec3 origin = new Vec3(state.x, state.y, state.z);
		// Rotates world offsets into the body's yaw frame.
		Quaternionf unrotate = Axis.YP.rotationDegrees(-(180f - state.bodyRot));
		float scale = PLAYER_MODEL_SCALE * state.scale;
		// Snapshot, so the callback draws a fixed set rather than the list the tick mutates.
		List<FootMark> current = List.copyOf(marks.marks);

		AfterShaderPackDraws.submitCustomGeometry(submitNodeCollector, poseStack, ModRenderTypes.qiCoating(), (pose, buffer) -> {
			for (FootMark mark : current) {
				// Example: a mark spawned at tick 100, drawn at 150: (100 + 60 − 150) / 20 = 0.5.
				// At 130 it is 1.5, clamped to 1.
				float life = Math.min(1f, (mark.spawnTick + MARK_TICKS - time) / MARK_FADE_TICKS);
				if (life <= 0f) continue;
				int color = ARGB.white(Math.min(1f, life));
				float style = MARK_STYLE_OFFSET + mark.variant * 2f;

				// Half-extents along and across the mark's yaw; MARK_SIZE 0.25 gives a square
				// reaching ±0.125 from the foot.
				Vec3 x = new Vec3(Mth.cos(mark.angle), 0, Mth.sin(mark.angle)).scale(mark.size * 0.5);
				Vec3 z = new Vec3(-x.z, 0, x.x);
				Vec3 centre = mark.position;
				trailVertex(pose, buffer, centre.subtract(x).subtract(z), origin, unrotate, scale, style, 0f, color);
				trailVertex(pose, buffer, centre.add(x).subtract(z), origin, unrotate, scale, style + 1f, 0f, color);
				trailVertex(pose, buffer, centre.add(x).add(z), origin, unrotate, scale, style + 1f, 1f, color);
				trailVertex(pose, buffer, centre.subtract(x).add(z), origin, unrotate, scale, style, 1f, color);
			}
		});
	}

	private static void submitFlashTrail(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, AvatarRenderState state) {
		List<FlashTrail> trails = FLASH_TRAILS.get(state.id);
		if (trails == null) return;
		for (FlashTrail trail : List.copyOf(trails)) submitFlashTrail(poseStack, submitNodeCollector, state, trail);
	}

	/** One dash: a pair of ribbons, one per foot lane, hugging the ground. Each lane makes its own cross, so the
	 *  pair is visible from any angle rather than vanishing edge-on. */
	private static void submitFlashTrail(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, AvatarRenderState state, FlashTrail trail) {
		Minecraft minecraft = Minecraft.getInstance();
		// A single point cannot form a segment.
		if (trail.points.size() < 2 || minecraft.level == null) return;

		// A growing streak is fully lit; once it stops, it fades out.
		float life = trail.recordTicksLeft > 0
				? 1f
				: Math.min(1f, (trail.endTick + FLASH_TRAIL_FADE_TICKS - minecraft.level.getGameTime() - state.partialTick) / FLASH_TRAIL_FADE_TICKS);
		// Example: endTick 200, drawn at 207.5: (200 + 14 − 207.5) / 14 ≈ 0.46; it reaches zero at
		// tick 214.
		if (life <= 0f) return;

		// Built newest-first so the head of the streak sits at the dasher's current position.
		List<Vec3> points = new ArrayList<>(trail.points);
		Collections.reverse(points);

		double total = 0;
		for (int index = 1; index < points.size(); index++) total += points.get(index).distanceTo(points.get(index - 1));
		// A barely-moved player never built up anything to trail.
		if (total < 0.1) return;

		int color = ARGB.white(Math.min(1f, life));

		Vec3 origin = new Vec3(state.x, state.y, state.z);
		Quaternionf unrotate = Axis.YP.rotationDegrees(-(180f - state.bodyRot));
		float scale = PLAYER_MODEL_SCALE * state.scale;
		double length = total;

		AfterShaderPackDraws.submitCustomGeometry(submitNodeCollector, poseStack, ModRenderTypes.qiCoating(), (pose, buffer) -> {
			double travelled = 0;
			for (int index = 1; index < points.size(); index++) {
				Vec3 from = points.get(index - 1);
				Vec3 to = points.get(index);
				double segment = to.distanceTo(from);
				Vec3 heading = new Vec3(to.x - from.x, 0, to.z - from.z);
				// Zero-length or purely vertical steps have no horizontal heading, so normalising
				// their sideways vector would fail.
				if (segment < 1.0E-3 || heading.lengthSqr() < 1.0E-6) continue;

				// Distance-based along the whole streak, not per segment, so the texture runs continuously instead
				// of restarting at every recorded segment.
				float u0 = TRAIL_STYLE_OFFSET + (float) (travelled / length);
				// Advanced after u0 is taken. On a 2-block streak, a segment from 0.5 to 1.0
				// blocks in gets u 102.25 to 102.5.
				travelled += segment;
				float u1 = TRAIL_STYLE_OFFSET + (float) (travelled / length);

				Vec3 sideways = new Vec3(-heading.z, 0, heading.x).normalize();
				Vec3 across = sideways.scale(FLASH_TRAIL_WIDTH * 0.5);
				Vec3 up = new Vec3(0, FLASH_TRAIL_HEIGHT, 0);

				// Two lanes at ±0.12 from the path, the same spacing as footPositions.
				for (double footSide : new double[] {TRAIL_FOOT_SIDE, -TRAIL_FOOT_SIDE}) {
					Vec3 footA = from.add(sideways.scale(footSide));
					Vec3 footB = to.add(sideways.scale(footSide));
					// A flat and an upright quad per lane, forming the cross.
					for (Vec3 side : new Vec3[] {across, up}) {
						trailVertex(pose, buffer, footA.subtract(side), origin, unrotate, scale, u0, 0f, color);
						trailVertex(pose, buffer, footA.add(side), origin, unrotate, scale, u0, 1f, color);
						trailVertex(pose, buffer, footB.add(side), origin, unrotate, scale, u1, 1f, color);
						trailVertex(pose, buffer, footB.subtract(side), origin, unrotate, scale, u1, 0f, color);
					}
				}
			}
		});
	}

	private static final class FootMarks {
		private final List<FootMark> marks = new ArrayList<>();
		private Vec3 lastMark;
		private int nextFoot;
		/** Consecutive airborne ticks; resets to 0 the moment the player is grounded. */
		private int airTicks;
	}

	/** World position of each foot for the given body position and yaw, ordered to match nextFoot: foot 0
	 *  sits on the opposite side of the heading from foot 1. */
	private static Vec3[] footPositions(Vec3 origin, float bodyRot) {
		float yaw = bodyRot * Mth.DEG_TO_RAD;
		// With yaw 0, right is (−0.12, 0, 0), so the feet sit at x − 0.12 and x + 0.12.
		Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw)).scale(TRAIL_FOOT_SIDE);
		return new Vec3[] {origin.add(right), origin.subtract(right)};
    }

	private record FootMark(Vec3 position, float angle, long spawnTick, int variant, double size) {
	}

	/** Adds one vertex, converting a world position into the rendered body's model space. */
	private static void trailVertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 world, Vec3 origin, Quaternionf unrotate, float scale, float u, float v, int color) {
		// TRAIL_LIFT raises every vertex 0.02 above its world height so flat quads clear the
		// ground.
		Vector3f point = unrotate.transform(new Vector3f((float) (world.x - origin.x), (float) (world.y - origin.y + TRAIL_LIFT), (float) (world.z - origin.z)));
		// Undoes the body pose's x and y flip, its scale and its 1.501 downward shift, so the
		// vertex lands back on its world position.
		point.mul(-1f / scale, -1f / scale, 1f / scale).add(0f, 1.501f, 0f);
		buffer.addVertex(pose, point.x, point.y, point.z).setUv(u, v).setColor(color);
	}

	private LightningStepVisuals() {
	}

	@Override
	public void tickPlayer(ClientLevel level, AbstractClientPlayer player, boolean active) {
		if (active) {
			recordFootMarks(level, player);
		} else {
			// Turning the effect off clears the marks immediately instead of letting them fade.
			FOOT_MARKS.remove(player.getId());
		}
	}

	@Override
	public void tickLevel(ClientLevel level) {
		// Clears marks of entities no longer in the level, covering players whose tickPlayer stops
		// running.
		FOOT_MARKS.keySet().removeIf((id) -> level.getEntity(id) == null);
		recordFlashTrails(level);
	}

	@Override
	public void submitBody(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, AvatarRenderState state) {
		submitFootMarks(poseStack, submitNodeCollector, state);
		submitFlashTrail(poseStack, submitNodeCollector, state);
	}

	@Override
	public float bodyAlpha() {
		return STEP_BODY_ALPHA;
	}

	@Override
	public void submitArm(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, Arm arm) {
		QiCoatingLayer.submitGhostArm(poseStack, submitNodeCollector, arm.skin(), arm.lightCoords(), arm.overlayCoords(),
				arm.side(), arm.slim(), arm.sleeve(), ARGB.white(STEP_BODY_ALPHA));
	}
}
