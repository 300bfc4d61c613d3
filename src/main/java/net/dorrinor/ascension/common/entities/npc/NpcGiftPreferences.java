/*
 * Describes what a cultivator NPC thinks of gifts, loaded from JSON with a per-field fallback to
 * DEFAULT. parse reads item lists, clamped numeric tuning values and reply lines, skipping any
 * entry it cannot use. response sorts an item into one of four reactions, and hint builds a short
 * player-facing text from the preferred items. The lists are built with List.copyOf, and a record
 * exposes them directly to callers.
 */
package net.dorrinor.ascension.common.entities.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Item ids are registry ids. The numeric fields come out of parse already clamped to the ranges
 * given there.
 */
public record NpcGiftPreferences(
		List<Identifier> preferred,
		List<Identifier> accepted,
		List<Identifier> disliked,
		int preferredBonus,
		int waryPercent,
		int hostilePercent,
		int trustedRefusalChance,
		String preferredReply,
		String acceptedReply,
		String refusedReply,
		String dislikedReply,
		String hostileReply,
		String trustedReply
) {
	/**
	 * UNSUITABLE covers any item found in none of the three lists.
	 */
	public enum Response {
		PREFERRED,
		ACCEPTED,
		DISLIKED,
		UNSUITABLE
	}

	/**
	 * Fallback source for every field parse cannot read. Out of the box only the spiritual stone
	 * is accepted, and nothing is preferred or disliked.
	 */
	public static final NpcGiftPreferences DEFAULT = new NpcGiftPreferences(
			List.of(),
			List.of(Identifier.parse("ascension:spiritual_stone")),
			List.of(),
			6,
			75,
			50,
			20,
			"A thoughtful offering. I shall remember it.",
			"I accept your gift with thanks.",
			"That is not something I have use for.",
			"You cannot seriously expect me to appreciate that.",
			"After what has happened between us, only a particularly thoughtful offering would be welcome.",
			"Your friendship is worth more than any treasure. Keep it this time."
	);

	/**
	 * A null object yields DEFAULT as a whole. Otherwise each field falls back on its own, so one
	 * bad value never discards the others.
	 */
	public static NpcGiftPreferences parse(JsonObject obj) {
		if (obj == null) return DEFAULT;
		return new NpcGiftPreferences(
				items(obj, "preferred", DEFAULT.preferred()),
				items(obj, "accepted", DEFAULT.accepted()),
				items(obj, "disliked", DEFAULT.disliked()),
				bounded(obj, "preferred_bonus", DEFAULT.preferredBonus(), 0, 25),
				bounded(obj, "wary_percent", DEFAULT.waryPercent(), 1, 100),
				bounded(obj, "hostile_percent", DEFAULT.hostilePercent(), 1, 100),
				bounded(obj, "trusted_refusal_chance", DEFAULT.trustedRefusalChance(), 0, 100),
				line(obj, "preferred_reply", DEFAULT.preferredReply()),
				line(obj, "accepted_reply", DEFAULT.acceptedReply()),
				line(obj, "refused_reply", DEFAULT.refusedReply()),
				line(obj, "disliked_reply", DEFAULT.dislikedReply()),
				line(obj, "hostile_reply", DEFAULT.hostileReply()),
				line(obj, "trusted_reply", DEFAULT.trustedReply())
		);
	}

	/**
	 * Disliked is checked first, so an item listed both as disliked and as preferred counts as
	 * DISLIKED.
	 */
	public Response response(Item item) {
		Identifier id = BuiltInRegistries.ITEM.getKey(item);
		if (disliked.contains(id)) return Response.DISLIKED;
		if (preferred.contains(id)) return Response.PREFERRED;
		if (accepted.contains(id)) return Response.ACCEPTED;
		return Response.UNSUITABLE;
	}

	/**
	 * Shows at most three preferred item names. When no preferred id maps to an item, it shows
	 * "Spiritual Stone". The cap is 220 characters: a longer hint keeps 217 characters plus "...",
	 * which also totals 220.
	 */
	public String hint() {
		List<String> items = new java.util.ArrayList<>();
		for (Identifier id : preferred) {
			Item item = BuiltInRegistries.ITEM.getValue(id);
			if (item != null) items.add(new ItemStack(item).getHoverName().getString());
			if (items.size() >= 3) break;
		}
		String examples = items.isEmpty() ? "Spiritual Stone" : String.join(", ", items);
		String hint = "Prefers: " + examples + ". Hold a gift, or use empty hands for a Spiritual Stone.";
		return hint.length() <= 220 ? hint : hint.substring(0, 217) + "...";
	}

	/**
	 * A missing key or a non-array value gives the fallback, but an array of only invalid entries
	 * gives an empty list. Non-strings, malformed ids, ids containing "..", ids that resolve to
	 * null, and duplicates are skipped. The list stops growing at 16 ids.
	 */
	private static List<Identifier> items(JsonObject obj, String key, List<Identifier> fallback) {
		if (!obj.has(key) || !obj.get(key).isJsonArray()) return fallback;

		List<Identifier> result = new java.util.ArrayList<>();
		for (JsonElement element : obj.getAsJsonArray(key)) {
			if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) continue;
			String value = element.getAsString();
			if (!value.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") || value.contains("..")) continue;
			try {
				Identifier id = Identifier.parse(value);
				if (BuiltInRegistries.ITEM.getValue(id) != null && !result.contains(id)) {
					result.add(id);
				}
			} catch (IllegalArgumentException ignored) { }
			if (result.size() >= 16) break;
		}
		return List.copyOf(result);
	}

	/**
	 * Out-of-range numbers are clamped, so a "wary_percent" of 0 becomes 1 and 250 becomes 100.
	 * Any value that cannot be read as an int falls back.
	 */
	private static int bounded(JsonObject obj, String key, int fallback, int min, int max) {
		try {
			return obj.has(key) ? Math.clamp(obj.get(key).getAsInt(), min, max) : fallback;
		} catch (Exception ignored) {
			return fallback;
		}
	}

	/**
	 * The value is trimmed first. A blank line, or one longer than 240 characters after trimming,
	 * uses the fallback.
	 */
	private static String line(JsonObject obj, String key, String fallback) {
		if (obj.has(key) && obj.get(key).isJsonPrimitive() && obj.get(key).getAsJsonPrimitive().isString()) {
			String value = obj.get(key).getAsString().trim();
			return value.isBlank() || value.length() > 240 ? fallback : value;
		}
		return fallback;
	}
}
