/*
 * Persists each player's standing with NPC affiliations as world saved data, keyed by player UUID
 * string and then by affiliation id, with every value kept in -100..100. Decoding drops entries
 * whose key is not a UUID and fills every affiliation, defaulting missing ones to 0. set() and
 * add() mark the data dirty so changes are saved. recordKill applies fixed shifts to three
 * affiliations.
 */
package net.dorrinor.ascension.common.entities.npc;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.dorrinor.ascension.AscensionCraft;

public final class NpcReputation extends SavedData {
	private static final Codec<Map<String, Map<String, Integer>>> ENTRIES = Codec.unboundedMap(
			Codec.STRING, Codec.unboundedMap(Codec.STRING, Codec.INT)
	);
	/**
	 * The no-argument constructor creates fresh data, and the codec decodes through the validating
	 * private constructor; an absent "players" field decodes as empty.
	 */
	public static final SavedDataType<NpcReputation> TYPE = new SavedDataType<>(
			AscensionCraft.prefix("npc_reputation"), NpcReputation::new,
			RecordCodecBuilder.create(instance -> instance.group(
					ENTRIES.optionalFieldOf("players", Map.of()).forGetter(NpcReputation::savedPlayers)
			).apply(instance, NpcReputation::new))
	);
	private final Map<String, Map<String, Integer>> players = new HashMap<>();

	public NpcReputation() {}

	/**
	 * UUID.fromString is called only to validate the key, and its IllegalArgumentException skips
	 * that entry. Stored values are clamped on load.
	 */
	private NpcReputation(Map<String, Map<String, Integer>> stored) {
		for (var entry : stored.entrySet()) {
			try {
				UUID.fromString(entry.getKey());
				Map<String, Integer> values = new HashMap<>();
				for (NpcAffiliation affiliation : NpcAffiliation.values()) {
					values.put(affiliation.id(), clamp(entry.getValue().getOrDefault(affiliation.id(), 0)));
				}
				players.put(entry.getKey(), values);
			} catch (IllegalArgumentException ignored) {}
		}
	}

	/**
	 * Inner maps are copied so the encoder sees a snapshot of each player's values.
	 */
	private Map<String, Map<String, Integer>> savedPlayers() {
		Map<String, Map<String, Integer>> saved = new HashMap<>();
		players.forEach((id, values) -> saved.put(id, Map.copyOf(values)));
		return saved;
	}

	public static NpcReputation get(MinecraftServer server) {
		return server.getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Unknown players or affiliations read as 0.
	 */
	public int value(UUID player, NpcAffiliation target) {
		return players.getOrDefault(player.toString(), Map.of()).getOrDefault(target.id(), 0);
	}

	/**
	 * Returns the clamped value actually stored, e.g. 150 becomes 100.
	 */
	public int set(UUID player, NpcAffiliation target, int value) {
		int clamped = clamp(value);
		players.computeIfAbsent(player.toString(), ignored -> new HashMap<>()).put(target.id(), clamped);
		setDirty();
		return clamped;
	}

	public int add(UUID player, NpcAffiliation target, int delta) {
		// The sum is computed in long so an extreme delta cannot overflow before clamping: 90 plus
		// 20 stores 100.
		return set(player, target, (int) Math.max(-100L, Math.min(100L, value(player, target) + (long) delta)));
	}

	/**
	 * Killing an ORTHODOX NPC, for example, moves ORTHODOX by -12, UNORTHODOX by +2 and DEMONIC by
	 * +4, each clamped separately.
	 */
	public void recordKill(ServerPlayer killer, NpcAffiliation victim) {
		UUID id = killer.getUUID();
		switch (victim) {
			case ORTHODOX -> { add(id, NpcAffiliation.ORTHODOX, -12); add(id, NpcAffiliation.UNORTHODOX, 2); add(id, NpcAffiliation.DEMONIC, 4); }
			case UNORTHODOX -> { add(id, NpcAffiliation.ORTHODOX, 4); add(id, NpcAffiliation.UNORTHODOX, -12); add(id, NpcAffiliation.DEMONIC, 1); }
			case DEMONIC -> { add(id, NpcAffiliation.ORTHODOX, 6); add(id, NpcAffiliation.UNORTHODOX, 2); add(id, NpcAffiliation.DEMONIC, -12); }
		}
	}

	private static int clamp(int value) { return Math.max(-100, Math.min(100, value)); }
}
