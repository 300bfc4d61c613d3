/*
 * Gives each cultivator NPC a rolled daily rhythm: a favourite time of day plus sociability and
 * discipline scores. The scores and the time check stretch or shrink the base cooldowns for
 * cultivation and social actions.
 */
package net.dorrinor.ascension.common.entities.npc;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.RandomSource;

public record NpcHabits(Period preferredPeriod, int sociability, int discipline) {
	public enum Period {
		DAWN,
		DAY,
		DUSK,
		NIGHT;

		/**
		 * floorMod folds any day time, including negative ones, into 0–23999. For example, 30000
		 * becomes 6000, which is DAY. The four windows cover the whole day without overlap.
		 */
		public boolean matches(long dayTime) {
			long time = Math.floorMod(dayTime, 24000);
			return switch (this) {
				case DAWN -> time < 6000;
				case DAY -> time >= 6000 && time < 12000;
				case DUSK -> time >= 12000 && time < 14000;
				case NIGHT -> time >= 14000;
			};
		}

		/**
		 * Case-insensitive. An unknown name gives null instead of an exception.
		 */
		public static Period parse(String id) {
			if (id == null) return null;
			try {
				return Period.valueOf(id.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException ignored) {
				return null;
			}
		}
	}

	/**
	 * The profile's period list must not be empty. Each score is the personality value plus an
	 * offset from -30 to 30, clamped to 25–175.
	 */
	public static NpcHabits roll(RandomSource random, NpcProfile profile, NpcProfile.Personality personality) {
		List<Period> periods = profile.dailyLife().preferredPeriods();
		Period chosen = periods.get(random.nextInt(periods.size()));
		int sociability = Math.clamp(personality.social().interest() + random.nextInt(61) - 30, 25, 175);
		int discipline = Math.clamp(personality.social().focus() + random.nextInt(61) - 30, 25, 175);
		return new NpcHabits(chosen, sociability, discipline);
	}

	/**
	 * Example: 1200 ticks at discipline 50 gives a factor of 2. Outside the preferred period the
	 * factor becomes 3, for 3600 ticks. The result is kept within 60–72000.
	 */
	public int cultivationCooldown(int ticks, long dayTime) {
		// Higher discipline shortens the cooldown; outside the preferred period it grows
		double factor = 100.0 / discipline;
		if (!preferredPeriod.matches(dayTime)) factor *= 1.5;
		return Math.clamp((int) Math.round(ticks * factor), 60, 72000);
	}

	/**
	 * This works like the cultivation cooldown but uses sociability, a ×1.4 penalty outside the
	 * preferred period, and a 100-tick minimum.
	 */
	public int socialCooldown(int ticks, long dayTime) {
		double factor = 100.0 / sociability;
		if (!preferredPeriod.matches(dayTime)) factor *= 1.4;
		return Math.clamp((int) Math.round(ticks * factor), 100, 72000);
	}
}
