/*
 * Draws GeckoLib appearance parts for players, caching one GeoObjectRenderer per attachment and
 * one animatable per player and attachment. submit() reads the camera render state, builds both
 * lazily, sets the animatable's moving flag from horizontal velocity and runs a render pass at the
 * current partial tick. The animatable's single controller loops the walk animation while moving
 * when one is named, otherwise the idle animation. clear() empties both caches so the next
 * submit() rebuilds them.
 */
package net.dorrinor.ascension.client.appearance;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoObjectRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.util.GeckoLibUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/// Renders GeckoLib powered appearance attachments attached to a player's body.
public final class PlayerAppearanceGeoRenderer {

	/// One renderer per pack attachment, keyed on the attachment and built once
	/// on first use.
	private static final Map<PlayerAppearanceModels.GeoAttachment, AttachmentRenderer> RENDERERS =
			new HashMap<>();

	/// Per player, per attachment animatable. Held weakly so a gone player's
	/// entries are reclaimed with it.
	private static final Map<AbstractClientPlayer, Map<PlayerAppearanceModels.GeoAttachment, AttachmentAnimatable>>
			ANIMATABLES = new WeakHashMap<>();

	private PlayerAppearanceGeoRenderer() {
	}

	/// Drop every cached renderer and animatable so they are rebuilt on next use.
	public static void clear() {
		RENDERERS.clear();
		ANIMATABLES.clear();
	}

	/// Submit one GeckoLib model part attachment. The caller has already positioned
	/// the pose at the anchor and applied the pack offsets.
	public static void submit(
			AbstractClientPlayer player,
			PoseStack poseStack,
			SubmitNodeCollector collector,
			int lightCoords,
			Identifier texture,
			PlayerAppearanceModels.GeoAttachment part) {
		// Drawing is skipped when the level render state has no camera state yet.
		CameraRenderState camera = Minecraft.getInstance()
				.gameRenderer
				.getGameRenderState()
				.levelRenderState
				.cameraRenderState;
		if (camera == null) return;

		// The texture is fixed when the renderer is first built; later calls for the same part
		// reuse that renderer and its texture.
		AttachmentRenderer renderer = RENDERERS.computeIfAbsent(
				part,
				key -> new AttachmentRenderer(key, texture));
		AttachmentAnimatable animatable = ANIMATABLES
				.computeIfAbsent(player, key -> new HashMap<>())
				.computeIfAbsent(part, AttachmentAnimatable::new);
		// Threshold on squared horizontal speed: 0.001 is about 0.032 blocks per tick.
		animatable.setMoving(player.getDeltaMovement().horizontalDistanceSqr() > 0.001D);
		// The second argument is the Void-typed related object, so null is passed.
		renderer.performRenderPass(
				animatable,
				null,
				poseStack,
				collector,
				camera,
				lightCoords,
				Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true));
	}

	private static final class AttachmentRenderer
			extends GeoObjectRenderer<AttachmentAnimatable, Void, GeoRenderState.Impl> {

		private AttachmentRenderer(PlayerAppearanceModels.GeoAttachment part, Identifier texture) {
			super(new AttachmentModel(part.model(), part.animation(), texture));
		}

		public void adjustRenderPose(RenderPassInfo<GeoRenderState.Impl> renderPassInfo) {
			// Turns every pass half a turn about Z, flipping the model's up and X directions
			// relative to the anchor pose set by the caller.
			renderPassInfo.poseStack().mulPose(Axis.ZP.rotationDegrees(180.0f));
		}
	}

	/// Resources for one GeckoLib attachment.
	private static final class AttachmentModel extends GeoModel<AttachmentAnimatable> {
		/**
		 * The three ids are returned as given, whatever the render state.
		 */
		private final Identifier model;
		private final Identifier animation;
		private final Identifier texture;

		private AttachmentModel(Identifier model, Identifier animation, Identifier texture) {
			this.model = model;
			this.animation = animation;
			this.texture = texture;
		}

		public Identifier getModelResource(GeoRenderState renderState) {
			return model;
		}

		public Identifier getTextureResource(GeoRenderState renderState) {
			return texture;
		}

		@Override
		public Identifier getAnimationResource(AttachmentAnimatable animatable) {
			return animation;
		}
	}

	/**
	 * One instance per player and attachment, so each player's moving flag and animation progress
	 * stay separate.
	 */
	private static final class AttachmentAnimatable implements GeoAnimatable {
		/**
		 * GeckoLib keeps this animatable's controller state in this cache.
		 */
		private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
		private final String idle;
		private final String walk;
		private boolean moving;

		private AttachmentAnimatable(PlayerAppearanceModels.GeoAttachment part) {
			this.idle = part.idle();
			this.walk = part.walk();
		}

		private void setMoving(boolean moving) {
			this.moving = moving;
		}

		public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
			// With neither name set no controller is registered and the part stays in its bind
			// pose.
			if (this.idle.isEmpty() && this.walk.isEmpty()) return;
			RawAnimation idleAnimation = this.idle.isEmpty()
					? null
					: RawAnimation.begin().thenLoop(this.idle);
			RawAnimation walkAnimation = this.walk.isEmpty()
					? null
					: RawAnimation.begin().thenLoop(this.walk);
			// Controller named "appearance" blending over 5 ticks when switching between walk and
			// idle.
			controllers.add(new AnimationController("appearance", 5, state -> {
				// Example: moving with an empty walk name falls back to idle; not moving always
				// picks idle.
				RawAnimation current = this.moving && walkAnimation != null ? walkAnimation : idleAnimation;
				// STOP only when the chosen animation is missing, such as standing still with an
				// empty idle name.
				return current == null ? PlayState.STOP : state.setAndContinue(current);
			}));
		}

		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return this.cache;
		}
	}
}
