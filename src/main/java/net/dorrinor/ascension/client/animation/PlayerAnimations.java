/*
 * Each client tick, drives one dedicated player-animation layer for every player in the current
 * level, choosing between a skill's cast animation, that cast's end animation, a cross-legged
 * sitting loop while riding a cushion, or nothing. tick() resets the shared PLAYING map whenever
 * the level changes, then calls update() per player, which compares the wanted animation with the
 * recorded Playing entry so an animation is triggered only when it changes. The registered layer's
 * handler always answers STOP, so animations run only through triggerAnimation in play(). Moving
 * or being hurt while not seated interrupts a running cast, and it stays stopped while that same
 * cast continues.
 */
package net.dorrinor.ascension.client.animation;

import com.google.common.collect.MapMaker;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.enums.PlayState;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveCastVisualState;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastAnimation;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.common.entities.CushionEntity;
import net.dorrinor.ascension.impl.core.skill.castable.ActiveSkill;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;
import net.dorrinor.ascension.skill_casting.SkillCaster;
import net.dorrinor.zenithlib.common.ZenithAttachments;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class PlayerAnimations {
	/**
	 * Id of the layer registered in register() and looked up again by controller().
	 */
	public static final Identifier LAYER = AscensionCraft.prefix("player_animations");

	/**
	 * Shared entry with no cast, not ending, seated and not interrupted; update() recognises it by
	 * id only.
	 */
	private static final Playing SITTING = new Playing(AscensionCraft.prefix("sit_crosslegged"), null, false, true, false);

	/**
	 * Start point of the sitting loop: 40 ticks is 2 seconds at TICKS_PER_SECOND.
	 */
	private static final float SEATED_TICK = 40.0f;

	private static final int LAYER_PRIORITY = 1000;

	private static final float TICKS_PER_SECOND = 20.0f;

	/**
	 * Squared distance per tick; 0.0001 means more than 0.01 blocks counts as moving.
	 */
	private static final double MIN_MOVEMENT_SQR = 0.0001D;

	/**
	 * Weak keys let an unloaded player's entry be reclaimed; Guava weak keys also compare players
	 * by identity.
	 */
	private static final Map<AbstractClientPlayer, Playing> PLAYING = new MapMaker().weakKeys().makeMap();

	/**
	 * Level that PLAYING was filled for; any change, including to null, clears the map.
	 */
	private static @Nullable ClientLevel activeLevel;

	private PlayerAnimations() {
	}

	public static void register() {
		// The handler always returns STOP, so the layer only plays what play() triggers.
		PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, LAYER_PRIORITY,
				player -> new PlayerAnimationController(player, (controller, data, setter) -> PlayState.STOP));
	}

	public static void tick() {
		var minecraft = Minecraft.getInstance();
		var level = minecraft.level;
		if (level != activeLevel) {
			PLAYING.clear();
			activeLevel = level;
		}
		if (level == null) return;
		var players = level.players();
		// The local flag is an identity check against the client's own player.
		for (int i = 0; i < players.size(); i++) update(players.get(i), players.get(i) == minecraft.player);
	}

	private static void update(AbstractClientPlayer player, boolean local) {
		boolean seated = player.getVehicle() instanceof CushionEntity;
		var current = PLAYING.get(player);
		// Never true while seated, so a seated player can move or take damage without interrupting
		// anything.
		boolean disturbed = !seated && (player.hurtTime > 0 || moved(player));

		var cast = castAnimation(player, local);
		// A seated-only cast is ignored off the cushion, falling through to the end and sitting
		// logic below.
		if (cast != null && cast.seatedOnly() && !seated) cast = null;
		if (cast != null) {
			// An interrupted cast stays stopped until the cast animation object changes.
			if (current != null && current.interrupted() && current.cast() == cast) return;
			boolean started = current != null && !current.ending() && cast.id().equals(current.id());
			if (disturbed) {
				if (started) {
					stop(player);
					// Recorded without play(), so nothing is triggered, only the interrupted
					// marker that the check above reads.
					PLAYING.put(player, new Playing(cast.id(), cast, false, false, true));
				} else if (current != null) {
					stop(player);
					PLAYING.remove(player);
				}
				return;
			}
			if (!started) {
				// Example: seatedFrom 1.5 seconds gives tick 30; a remote player first seen 12
				// ticks into the cast starts at 42.
				float startTick = seated ? cast.seatedFrom() * TICKS_PER_SECOND : 0.0f;
				if (current == null && !local) startTick += elapsedTicks(player);
				play(player, new Playing(cast.id(), cast, false, seated, false), startTick);
			}
			return;
		}

		if (current != null && current.cast() != null && !current.interrupted()) {
			if (!current.ending()) {
				// The end animation depends on whether the player is seated now, not when the cast
				// began.
				var end = current.cast().endFor(seated);
				if (end.isPresent() && !disturbed) {
					play(player, new Playing(end.get(), current.cast(), true, seated, false), 0.0f);
					return;
				}
			} else if (current.seated() == seated && !disturbed && isActive(player)) return;
		}
		// Reached when no cast applies and no end animation is kept, including when an end
		// animation finished or the seated state changed: seated players get the sitting loop
		// unless it already plays, others lose any leftover animation.
		if (seated) {
			if (current == null || !SITTING.id().equals(current.id())) play(player, SITTING, SEATED_TICK);
		} else if (current != null) {
			stop(player);
			PLAYING.remove(player);
		}
	}

	/// The cast's real elapsed ticks, so joining mid cast starts in step rather
	/// than from the top.
	private static int elapsedTicks(AbstractClientPlayer player) {
		var caster = SkillCaster.getExisting(player);
		var casting = caster == null ? null : caster.getCasting();
		// Zero when there is no caster or no current cast, so playback starts from the top.
		return casting == null ? 0 : casting.getTotalTicks();
	}

	private static boolean moved(AbstractClientPlayer player) {
		// Compares against the previous tick's position, so a teleport also counts as movement.
		double dx = player.getX() - player.xo;
		double dy = player.getY() - player.yo;
		double dz = player.getZ() - player.zo;
		return dx * dx + dy * dy + dz * dz > MIN_MOVEMENT_SQR;
	}

	private static void stop(AbstractClientPlayer player) {
		var controller = controller(player);
		if (controller != null) controller.stop();
	}

	private static void play(AbstractClientPlayer player, Playing playing, float startTick) {
		var controller = controller(player);
		// With no controller nothing is recorded, so the same change is attempted again next tick.
		if (controller == null) return;
		controller.triggerAnimation(playing.id(), startTick);
		PLAYING.put(player, playing);
	}

	private static boolean isActive(AbstractClientPlayer player) {
		var controller = controller(player);
		return controller != null && controller.isActive();
	}

	private static @Nullable PlayerAnimationController controller(AbstractClientPlayer player) {
		var layer = PlayerAnimationAccess.getPlayerAnimationLayer(player, LAYER);
		// Null when the layer is absent or of another type; callers then do nothing.
		return layer instanceof PlayerAnimationController controller ? controller : null;
	}

	/// The cast animation to play, reading the local player's own cast handler and
	/// the replicated state for other players, or `null` when not casting.
	private static @Nullable CastAnimation castAnimation(AbstractClientPlayer player, boolean local) {
		ActiveCastVisualState state;
		if (local) {
			// The local player counts as casting only while the skill-cast action is active in its
			// action manager.
			if (!player.getData(ZenithAttachments.ACTION_MANAGER).isActive(AscensionSkillListener.skillCast))
				return null;
			state = player.getData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER).getActiveCastVisualState();
		} else {
			var caster = SkillCaster.getExisting(player);
			state = caster == null ? null : caster.getActiveCastVisualState();
		}
		if (state == null) return null;
		// Only an ActiveSkill carries a cast animation; an unknown skill or an empty animation
		// yields null.
		if (CoreRegistries.safeAccess(CoreRegistries.SKILL_REGISTRY, state.skill(), player.registryAccess())
				instanceof ActiveSkill skill)
			return skill.cast().animation().orElse(null);
		return null;
	}

	/**
	 * The animation id last triggered, its cast (null for sitting), whether it is an end
	 * animation, the seated state it was chosen for, and whether a cast was cut short.
	 */
	private record Playing(Identifier id, @Nullable CastAnimation cast, boolean ending, boolean seated, boolean interrupted) {
	}
}
