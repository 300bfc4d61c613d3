/*
 * Loads NPC profiles from per-type JSON resources under npcs/ and caches them for the life of the
 * server's current ResourceManager. load() first reloads the shared personality definitions from
 * npc_personalities.json, then builds or reuses the profile for the requested type. Each numeric
 * field is clamped into a fixed range and each string list is filtered, so malformed data degrades
 * to fallbacks rather than failing. A missing or unreadable file yields a built-in fallback
 * profile. Instance methods then draw weighted random affiliations and personalities and uniform
 * random names, skins and dialogue lines.
 */
package net.dorrinor.ascension.common.entities.npc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.dorrinor.ascension.AscensionCraft;

/**
 * When built by loadProfile, names, skins, dialogue, personalities and affiliations are never
 * empty, because each parser substitutes a non-empty fallback; teachings and taunts may be empty.
 */
public record NpcProfile(
		List<String> names,
		List<String> skins,
		String greeting,
		List<String> dialogue,
		List<String> teachings,
		String offeringItem,
		int offeringCount,
		int requiredKills,
		List<String> taunts,
		int summonDelayTicks,
		List<Personality> personalities,
		List<AffiliationWeight> affiliations,
		CultivationRoutine cultivationRoutine,
		DailyLife dailyLife,
		DuelRules duelRules,
		DialogueUnlocks dialogueUnlocks,
		VillageSpawn villageSpawn
) {
	public record VillageSpawn(int weight, int maxPerVillage, int homeRadius) {
		public static final VillageSpawn DEFAULT = new VillageSpawn(0, 0, 24);
	}

	public record DuelRules(int finishHealthPercent, int maxDurationTicks, int maxDistance) {
		public static final DuelRules DEFAULT = new DuelRules(30, 2400, 32);
	}

	public record DialogueUnlocks(int giftTalks, int insultTalks, int challengeTalks, int guidanceTalks) {
		public static final DialogueUnlocks DEFAULT = new DialogueUnlocks(2, 2, 3, 4);
	}

	/**
	 * DEFAULT matches the per-field fallbacks in cultivationRoutine(), so an empty
	 * cultivation_routine object gives the same values as no object.
	 */
	public record CultivationRoutine(
			int minIntervalTicks,
			int maxIntervalTicks,
			int meditationTicks,
			int circulationTicks,
			int circulationChance
	) {
		public static final CultivationRoutine DEFAULT = new CultivationRoutine(400, 900, 160, 120, 65);
	}

	public record DailyLife(
			int socialMinIntervalTicks,
			int socialMaxIntervalTicks,
			int socialDurationTicks,
			int socialRadius,
			List<NpcHabits.Period> preferredPeriods
	) {
		/**
		 * These periods are also used when preferred_periods is present but yields no recognised
		 * period.
		 */
		public static final DailyLife DEFAULT = new DailyLife(
				600, 1_200, 70, 6,
				List.of(NpcHabits.Period.DAWN, NpcHabits.Period.DAY, NpcHabits.Period.NIGHT)
		);
	}

	/**
	 * Cache keyed by NPC type; it holds fallback profiles too, so a missing file is not re-read
	 * until the resource manager changes.
	 */
	private static final Map<String, NpcProfile> profiles = new HashMap<>();
	/**
	 * Global personality definitions keyed by id, each with a placeholder weight of 1; profiles
	 * copy entries from here with their own weights.
	 */
	private static Map<String, Personality> definitions = Map.of();
	/**
	 * Compared by reference in load() to detect a resource reload.
	 */
	private static ResourceManager cachedManager;

	/**
	 * Synchronized because all three static fields are shared and mutated together. The
	 * definitions must be replaced before computeIfAbsent runs, since personalities() inside
	 * loadProfile reads them; reversing the order would resolve a fresh profile against stale
	 * definitions.
	 */
	public static synchronized NpcProfile load(ServerLevel level, String type) {
		ResourceManager manager = level.getServer().getResourceManager();
		if (manager != cachedManager) { cachedManager = manager; profiles.clear(); definitions = loadDefinitions(manager); }
		return profiles.computeIfAbsent(type, key -> loadProfile(manager, key));
	}

	/**
	 * Any exception, including a root that is not a JSON object, is logged and turned into the
	 * fallback, so this never returns null.
	 */
	private static NpcProfile loadProfile(ResourceManager manager, String type) {
		NpcProfile fallback = new NpcProfile(
				List.of("Wandering Cultivator"), List.of("default"), "Greetings, fellow cultivator.",
				List.of("The path to immortality is long."), List.of(), "ascension:spiritual_stone", 0, 0,
				List.of(), 240,
				List.of(Personality.DEFAULT), List.of(new AffiliationWeight(NpcAffiliation.ORTHODOX, 1)),
				CultivationRoutine.DEFAULT, DailyLife.DEFAULT, DuelRules.DEFAULT,
				DialogueUnlocks.DEFAULT, VillageSpawn.DEFAULT
		);
		Identifier id = AscensionCraft.prefix("npcs/" + type + ".json");
		try {
			Optional<Resource> resource = manager.getResource(id);
			if (resource.isEmpty()) return fallback;
			try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				// Any JSON primitive is accepted, so a number or boolean becomes its string form;
				// the result is cut to 480 characters.
				String greeting = json.has("greeting") && json.get("greeting").isJsonPrimitive()
						? json.get("greeting").getAsString() : fallback.greeting();
				if (greeting.length() > 480) greeting = greeting.substring(0, 480);
				// Missing or non-object sections become empty objects, so every lookup in them
				// falls through to its own fallback.
				JsonObject guidance = json.has("guidance") && json.get("guidance").isJsonObject()
						? json.getAsJsonObject("guidance") : new JsonObject();
				JsonObject encounter = json.has("encounter") && json.get("encounter").isJsonObject()
						? json.getAsJsonObject("encounter") : new JsonObject();
				String offering = string(guidance, "offering_item", fallback.offeringItem());
				// The offering must look like a lowercase namespace:path identifier without "..":
				// "ascension:jade_slip" passes, while "Jade" or "a:../b" revert to the fallback
				// item.
				if (!offering.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") || offering.contains("..")) offering = fallback.offeringItem();
				// summon_delay_ticks defaults to 240 when absent, but an explicit value is only
				// clamped to 0..2400, so 0 is accepted.
				return new NpcProfile(
						strings(json, "names", fallback.names(), false), strings(json, "skins", fallback.skins(), true),
						greeting, strings(json, "dialogue", fallback.dialogue(), false),
						strings(guidance, "techniques", List.of(), false),
						offering,
						bounded(guidance, "offering_count", 0, 64),
						bounded(guidance, "kills", 0, 64),
						strings(encounter, "taunts", List.of(), false),
						bounded(encounter, "summon_delay_ticks", 240, 2_400),
						personalities(json), affiliations(json), cultivationRoutine(json),
						dailyLife(json), duelRules(json), dialogueUnlocks(json), villageSpawn(json)
				);
			}
		} catch (Exception e) {
			AscensionCraft.LOGGER.warn("Failed to load NPC profile {}", id, e);
			return fallback;
		}
	}

	/**
	 * bounded() already limits home_radius to 0..64, and the clamp then lifts it to at least 8: 3
	 * becomes 8, 100 becomes 64, absent stays 24.
	 */
	private static VillageSpawn villageSpawn(JsonObject json) {
		if (!json.has("village_spawning") || !json.get("village_spawning").isJsonObject()) return VillageSpawn.DEFAULT;
		JsonObject o = json.getAsJsonObject("village_spawning");
		return new VillageSpawn(bounded(o, "weight", 0, 100), bounded(o, "max_per_village", 0, 12),
				Math.clamp(bounded(o, "home_radius", 24, 64), 8, 64));
	}

	/**
	 * finish_health_percent ends in 5..90, max_duration_ticks in 200..12000 (an explicit 50
	 * becomes 200) and max_distance in 8..96.
	 */
	private static DuelRules duelRules(JsonObject json) {
		if (!json.has("duel") || !json.get("duel").isJsonObject()) return DuelRules.DEFAULT;
		JsonObject o = json.getAsJsonObject("duel");
		return new DuelRules(Math.clamp(bounded(o, "finish_health_percent", 30, 90), 5, 90),
				Math.max(200, bounded(o, "max_duration_ticks", 2_400, 12_000)),
				Math.clamp(bounded(o, "max_distance", 32, 96), 8, 96));
	}

	/**
	 * Each count is clamped to 0..20, with the DEFAULT values used when a key is absent.
	 */
	private static DialogueUnlocks dialogueUnlocks(JsonObject json) {
		if (!json.has("dialogue_unlocks") || !json.get("dialogue_unlocks").isJsonObject()) return DialogueUnlocks.DEFAULT;
		JsonObject o = json.getAsJsonObject("dialogue_unlocks");
		return new DialogueUnlocks(bounded(o, "gift_talks", 2, 20), bounded(o, "insult_talks", 2, 20),
				bounded(o, "challenge_talks", 3, 20), bounded(o, "guidance_talks", 4, 20));
	}

	/**
	 * max is raised to at least min, so the interval is never inverted: min 5000 with max 1000
	 * yields 5000..5000. Meditation and circulation are each at least 120 ticks, and the chance
	 * stays within 0..100.
	 */
	private static CultivationRoutine cultivationRoutine(JsonObject json) {
		if (!json.has("cultivation_routine") || !json.get("cultivation_routine").isJsonObject()) {
			return CultivationRoutine.DEFAULT;
		}
		JsonObject o = json.getAsJsonObject("cultivation_routine");
		int min = Math.max(100, bounded(o, "min_interval_ticks", 400, 72_000));
		int max = Math.max(min, bounded(o, "max_interval_ticks", 900, 72_000));
		int med = Math.max(120, bounded(o, "meditation_ticks", 160, 2_400));
		int circulation = Math.max(120, bounded(o, "circulation_ticks", 120, 2_400));
		return new CultivationRoutine(min, max, med, circulation,
				bounded(o, "circulation_chance", 65, 100));
	}

	/**
	 * Same floor-then-order scheme as cultivationRoutine: min is at least 200, max at least min,
	 * duration 40..200 and radius 3..12. Periods keep file order; unparseable names and repeats
	 * are dropped.
	 */
	private static DailyLife dailyLife(JsonObject json) {
		if (!json.has("daily_life") || !json.get("daily_life").isJsonObject()) return DailyLife.DEFAULT;
		JsonObject object = json.getAsJsonObject("daily_life");
		int min = Math.max(200, bounded(object, "social_min_interval_ticks", 600, 72_000));
		int max = Math.max(min, bounded(object, "social_max_interval_ticks", 1_200, 72_000));
		int duration = Math.max(40, bounded(object, "social_duration_ticks", 70, 200));
		int radius = Math.max(3, bounded(object, "social_radius", 6, 12));
		List<NpcHabits.Period> periods = new java.util.ArrayList<>();
		if (object.has("preferred_periods") && object.get("preferred_periods").isJsonArray()) {
			for (JsonElement element : object.getAsJsonArray("preferred_periods")) {
				if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) continue;
				NpcHabits.Period period = NpcHabits.Period.parse(element.getAsString());
				if (period != null && !periods.contains(period)) periods.add(period);
			}
		}
		return new DailyLife(min, max, duration, radius,
				periods.isEmpty() ? DailyLife.DEFAULT.preferredPeriods() : List.copyOf(periods));
	}

	/**
	 * Parsed weights are at least 1, which keeps the weighted rolls' total positive.
	 */
	public record AffiliationWeight(NpcAffiliation affiliation, int weight) {}

	/**
	 * Keys must be 1 to 48 characters of lowercase letters, digits or underscore, and at most 64
	 * definitions are kept. If parsing throws midway, the entries read so far are still returned.
	 * A missing file or section gives an empty map, which makes every profile fall back to
	 * Personality.DEFAULT.
	 */
	private static Map<String, Personality> loadDefinitions(ResourceManager manager) {
		Identifier id = AscensionCraft.prefix("npcs/npc_personalities.json");
		Map<String, Personality> loaded = new java.util.LinkedHashMap<>();
		try {
			Optional<Resource> resource = manager.getResource(id);
			if (resource.isEmpty()) { AscensionCraft.LOGGER.warn("Missing global NPC personalities: {}", id); return Map.of(); }
			try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				if (!json.has("personalities") || !json.get("personalities").isJsonObject()) return Map.of();
				for (var entry : json.getAsJsonObject("personalities").entrySet()) {
					String key = entry.getKey();
					if (key.matches("[a-z0-9_]{1,48}") && entry.getValue().isJsonObject()) {
						loaded.put(key, parsePersonality(key, entry.getValue().getAsJsonObject(), 1));
						if (loaded.size() >= 64) break;
					}
				}
			}
		} catch (Exception e) { AscensionCraft.LOGGER.warn("Failed to load global NPC personalities {}", id, e); }
		return Map.copyOf(loaded);
	}

	/**
	 * Unknown ids and repeats of an affiliation already taken are skipped, and weights are clamped
	 * to 1..100 with 1 as default. An empty result falls back to ORTHODOX with weight 1.
	 */
	private static List<AffiliationWeight> affiliations(JsonObject json) {
		if (!json.has("affiliations") || !json.get("affiliations").isJsonArray()) {
			return List.of(new AffiliationWeight(NpcAffiliation.ORTHODOX, 1));
		}
		List<AffiliationWeight> loaded = new java.util.ArrayList<>();
		for (JsonElement element : json.getAsJsonArray("affiliations")) {
			if (!element.isJsonObject()) continue;
			JsonObject object = element.getAsJsonObject();
			NpcAffiliation affiliation = NpcAffiliation.parse(string(object, "id", ""));
			if (affiliation == null || loaded.stream().anyMatch(entry -> entry.affiliation() == affiliation)) continue;
			loaded.add(new AffiliationWeight(affiliation, Math.max(1, bounded(object, "weight", 1, 100))));
		}
		return loaded.isEmpty() ? List.of(new AffiliationWeight(NpcAffiliation.ORTHODOX, 1)) : List.copyOf(loaded);
	}

	/**
	 * Weighted roll: with ORTHODOX 3 and DEMONIC 1 the total is 4; rolls 0 to 2 go negative on
	 * ORTHODOX and roll 3 on DEMONIC. The trailing return is only a fallback after the loop.
	 */
	public NpcAffiliation randomAffiliation(RandomSource random) {
		int total = 0;
		for (AffiliationWeight entry : affiliations) total += entry.weight();
		int roll = random.nextInt(total);
		for (AffiliationWeight entry : affiliations) {
			roll -= entry.weight();
			if (roll < 0) return entry.affiliation();
		}
		return affiliations.getFirst().affiliation();
	}

	/**
	 * Same weighted roll as randomAffiliation, over the per-profile personality weights.
	 */
	public Personality randomPersonality(RandomSource random) {
		int total = 0;
		for (Personality personality : personalities) total += personality.weight();
		int roll = random.nextInt(total);
		for (Personality personality : personalities) {
			roll -= personality.weight();
			if (roll < 0) return personality;
		}
		return personalities.getFirst();
	}

	/**
	 * Matches ids as stored in the profile, which are canonical; an unmatched id returns the first
	 * entry instead of null.
	 */
	public Personality personality(String id) {
		for (Personality personality : personalities) if (personality.id().equals(id)) return personality;
		return personalities.getFirst();
	}

	/**
	 * Folds alternative ids into one canonical id, e.g. "patient" becomes "compassionate"; any
	 * other id passes through unchanged.
	 */
	public static String canonicalPersonalityId(String id) {
		return switch (id) {
			case "earnest", "patient", "benevolent" -> "compassionate";
			case "observant", "dignified", "distant" -> "reserved";
			case "unyielding" -> "competitive";
			case "vain" -> "arrogant";
			default -> id;
		};
	}

	/**
	 * Ids are canonicalised before the definition lookup and duplicate check, so "patient" and
	 * "benevolent" in one profile count as the same entry. Undefined ids are skipped, weights are
	 * clamped to 1..100, and at most 12 personalities are kept.
	 */
	private static List<Personality> personalities(JsonObject json) {
		if (!json.has("personalities") || !json.get("personalities").isJsonArray()) return List.of(Personality.DEFAULT);
		List<Personality> selected = new ArrayList<>();
		for (JsonElement element : json.getAsJsonArray("personalities")) {
			if (!element.isJsonObject()) continue;
			JsonObject object = element.getAsJsonObject();
			String id = canonicalPersonalityId(string(object, "id", ""));
			Personality definition = definitions.get(id);
			if (definition == null || selected.stream().anyMatch(p -> p.id().equals(id))) continue;
			selected.add(definition.withWeight(Math.max(1, bounded(object, "weight", 1, 100))));
			if (selected.size() >= 12) break;
		}
		return selected.isEmpty() ? List.of(Personality.DEFAULT) : List.copyOf(selected);
	}

	/**
	 * A blank name or one longer than 48 characters reverts to the raw id. The four respect values
	 * read here are clamped, while the gift, insult, aid, attack and duel values pass through
	 * signed() unclamped.
	 */
	private static Personality parsePersonality(String id, JsonObject object, int weight) {
		String name = string(object, "name", id.replace('_', ' '));
		if (name.isBlank() || name.length() > 48) name = id;
		String greeting = string(object, "greeting", "");
		if (greeting.length() > 240) greeting = greeting.substring(0, 240);
		return new Personality(id, name, weight,
				Math.max(-100, Math.min(100, signed(object, "initial_respect", 0))),
				Math.max(-25, Math.min(25, signed(object, "challenge_respect", -5))),
				Math.max(-25, Math.min(25, signed(object, "withdraw_respect", -2))),
				Math.max(-25, Math.min(25, signed(object, "guidance_respect", 15))),
				greeting,
				strings(object, "dialogue", List.of(), false),
				strings(object, "stronger", List.of(), false),
				strings(object, "weaker", List.of(), false),
				strings(object, "familiar", List.of(), false),
				strings(object, "challenged", List.of(), false),
				strings(object, "guided", List.of(), false),
				strings(object, "friendly", List.of(), false),
				strings(object, "hostile", List.of(), false),
				strings(object, "taunts", List.of(), false),
				signed(object, "gift_respect", 6), signed(object, "insult_respect", -8),
				signed(object, "aid_respect", 8), signed(object, "attack_respect", -12),
				signed(object, "duel_win_respect", 6), signed(object, "duel_loss_respect", 2), socialTraits(object),
				NpcGiftPreferences.parse(object.has("gifts") && object.get("gifts").isJsonObject()
						? object.getAsJsonObject("gifts") : null)
		);
	}

	/**
	 * Read from a personality's "social" object; DEFAULT applies when that object is absent.
	 */
	public record SocialTraits(int interest, int focus, List<String> greetings,
	                           List<String> wary, List<String> senior) {
		public static final SocialTraits DEFAULT = new SocialTraits(100, 100,
				List.of("Greetings, fellow cultivator."), List.of("Our paths appear to differ."),
				List.of("Honoured senior, I offer my respects."));
	}

	/**
	 * interest and focus end in 25..175 with 100 as default; each list falls back to the matching
	 * DEFAULT list when empty or invalid.
	 */
	private static SocialTraits socialTraits(JsonObject object) {
		if (!object.has("social") || !object.get("social").isJsonObject()) return SocialTraits.DEFAULT;
		JsonObject social = object.getAsJsonObject("social");
		return new SocialTraits(Math.max(25, bounded(social, "interest", 100, 175)),
				Math.max(25, bounded(social, "focus", 100, 175)),
				strings(social, "greetings", SocialTraits.DEFAULT.greetings(), false),
				strings(social, "wary", SocialTraits.DEFAULT.wary(), false),
				strings(social, "senior", SocialTraits.DEFAULT.senior(), false));
	}

	/**
	 * Unlike bounded(), this keeps negative values and applies no range; unreadable values give
	 * the fallback.
	 */
	private static int signed(JsonObject object, String key, int fallback) {
		try { return object.has(key) ? object.get(key).getAsInt() : fallback; } catch (Exception ignored) { return fallback; }
	}

	public record Personality(
			String id, String name, int weight, int initialRespect, int challengeRespect,
			int withdrawRespect, int guidanceRespect, String greeting,
			List<String> dialogue, List<String> stronger, List<String> weaker,
			List<String> familiar, List<String> challenged, List<String> guided,
			List<String> friendly, List<String> hostile, List<String> taunts,
			int giftRespect, int insultRespect, int aidRespect, int attackRespect,
			int duelWinRespect, int duelLossRespect, SocialTraits social, NpcGiftPreferences gifts
	) {
		/**
		 * Returns a copy differing only in weight, so the shared definition keeps its placeholder
		 * weight.
		 */
		Personality withWeight(int newWeight) {
			return new Personality(id, name, newWeight, initialRespect, challengeRespect,
					withdrawRespect, guidanceRespect, greeting, dialogue, stronger, weaker,
					familiar, challenged, guided, friendly, hostile, taunts,
					giftRespect, insultRespect, aidRespect, attackRespect, duelWinRespect,
					duelLossRespect, social, gifts);
		}

		/**
		 * Its respect values equal the fallbacks used by parsePersonality.
		 */
		private static final Personality DEFAULT = new Personality(
				"neutral", "Neutral", 1, 0, -5, -2, 15, "", List.of(), List.of(), List.of(),
				List.of(), List.of(), List.of(), List.of(), List.of(), List.of(),
				6, -8, 8, -12, 6, 2, SocialTraits.DEFAULT, NpcGiftPreferences.DEFAULT
		);
	}

	/**
	 * Uniform picks; these rely on the lists being non-empty, which loadProfile guarantees.
	 */
	public String randomName(RandomSource random) { return names.get(random.nextInt(names.size())); }
	public String randomSkin(RandomSource random) { return skins.get(random.nextInt(skins.size())); }
	public String randomDialogue(RandomSource random) { return dialogue.get(random.nextInt(dialogue.size())); }

	/**
	 * JSON null, arrays and objects are not primitives and yield the fallback; numbers and
	 * booleans are stringified.
	 */
	private static String string(JsonObject obj, String key, String fallback) {
		return obj.has(key) && obj.get(key).isJsonPrimitive() ? obj.get(key).getAsString() : fallback;
	}

	/**
	 * The fallback applies only when the key is missing or unreadable; a present value is clamped
	 * to 0..maximum. So -5 gives 0, 500 with maximum 64 gives 64, and an explicit value can fall
	 * below the fallback.
	 */
	private static int bounded(JsonObject json, String key, int fallback, int maximum) {
		try { return json.has(key) ? Math.max(0, Math.min(maximum, json.get(key).getAsInt())) : fallback; }
		catch (Exception ignored) { return fallback; }
	}

	/**
	 * Values are trimmed, and entries are dropped when empty, containing "..", or over 240
	 * characters (64 for skins). Skins must also use only lowercase letters, digits, "_", "/" or
	 * "-", so "Elder" is rejected. At most 128 values are kept, and an empty result returns the
	 * fallback.
	 */
	private static List<String> strings(JsonObject json, String key, List<String> fallback, boolean skin) {
		if (!json.has(key) || !json.get(key).isJsonArray()) return fallback;
		JsonArray array = json.getAsJsonArray(key);
		List<String> values = new java.util.ArrayList<>();
		for (JsonElement element : array) {
			if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) continue;
			String value = element.getAsString().trim();
			if (value.isEmpty() || value.length() > (skin ? 64 : 240) || value.contains("..")
					|| skin && !value.matches("[a-z0-9_/-]+")) continue;
			values.add(value);
			if (values.size() == 128) break;
		}
		return values.isEmpty() ? fallback : List.copyOf(values);
	}
}
