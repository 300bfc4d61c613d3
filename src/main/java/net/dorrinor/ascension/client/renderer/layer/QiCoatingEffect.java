package net.dorrinor.ascension.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/** Per-technique client presentation for a held qi coating. A technique only overrides the hooks it actually
 *  draws. */
public interface QiCoatingEffect {
	/** Per-player client tick hook; {@code active} tells whether the effect is currently on for that player. */
	default void tickPlayer(ClientLevel level, AbstractClientPlayer player, boolean active) {
	}

	/** Level-wide client tick hook, independent of any player, e.g. for pruning state kept per entity id. */
	default void tickLevel(ClientLevel level) {
	}

	/** Alpha multiplier for the body overlay while this technique is shown. */
	default float bodyAlpha() {
		// 1 keeps the body overlay at full opacity. A technique returns less to thin it, as
		// Lightning Step does with 0.9, which its ghost arm also uses.
		return 1f;
	}

	/** Submits this technique's visuals attached to the body being drawn. */
	default void submitBody(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, AvatarRenderState state) {
	}

	/** Submits this technique's arm overlay, or nothing. */
	default void submitArm(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, Arm arm) {
	}

	/** Everything a technique needs to draw a matching arm overlay for one arm */
	record Arm(
			HumanoidArm side,
			boolean slim,
			boolean sleeve,
			Identifier skin,
			int lightCoords,
			int overlayCoords,
			float fadeIn) {
	}
}
