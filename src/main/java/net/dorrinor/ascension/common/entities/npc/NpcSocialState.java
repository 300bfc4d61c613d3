/*
 * Keeps, per player UUID, one NPC's relationship record: a respect score clamped to -100..100,
 * interaction counters clamped to 0..100000, and last-event ticks that gate cooldowns. get creates
 * records on demand and drops the earliest inserted one once 128 are held. save flattens every
 * record into one string under the NpcRelationships key, and load rebuilds the map from it,
 * accepting 6-, 9- and 11-field rows so older saves still load. Every respect change inside
 * Relationship goes through clamping.
 */
package net.dorrinor.ascension.common.entities.npc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

final class NpcSocialState {
    private static final int MAX_PLAYERS = 128;
    private final Map<UUID, Relationship> relationships = new LinkedHashMap<>();

    /**
     * Returns the live record for the player, creating it with initialRespect (clamped) when
     * absent. Lookups do not reorder the LinkedHashMap, so eviction follows first-insertion order
     * rather than recent use.
     */
    Relationship get(UUID player, int initialRespect) {
        Relationship existing = relationships.get(player);
        if (existing != null) return existing;
        // Evict the oldest tracked player once the limit is reached
        if (relationships.size() >= MAX_PLAYERS) {
            relationships.remove(relationships.keySet().iterator().next());
        }
        Relationship created = new Relationship(initialRespect);
        relationships.put(player, created);
        return created;
    }

    void save(ValueOutput output) {
        // One row per player separated by ';', fields separated by ','
        StringBuilder serialized = new StringBuilder();
        for (Map.Entry<UUID, Relationship> entry : relationships.entrySet()) {
            if (!serialized.isEmpty()) serialized.append(';');
            Relationship r = entry.getValue();
            // Field order here must match the indices read in load: uuid, respect, talks,
            // challenges, withdrawals, guidance, gift, insult and attack ticks, wins, losses.
            serialized.append(entry.getKey()).append(',').append(r.respect).append(',').append(r.talks).append(',')
                    .append(r.challenges).append(',').append(r.withdrawals).append(',')
                    .append(r.guidance).append(',').append(r.lastGiftTick).append(',')
                    .append(r.lastInsultTick).append(',').append(r.lastAttackTick)
                    .append(',').append(r.wins).append(',').append(r.losses);
        }
        output.putString("NpcRelationships", serialized.toString());
    }

    /**
     * Clears first, so a missing or oversized value leaves no relationships at all. An empty
     * string splits to one empty row, which fails the field-count check and is skipped.
     */
    void load(ValueInput input) {
        relationships.clear();
        String serialized = input.getStringOr("NpcRelationships", "");
        if (serialized.length() > 16_000) return;
        for (String row : serialized.split(";")) {
            // The limit of 11 caps a row with extra commas at 11 parts; its last part then still
            // holds commas, fails parsing, and the row is dropped.
            String[] parts = row.split(",", 11);
            // Rows with 6 or 9 fields come from older formats
            if (parts.length != 6 && parts.length != 9 && parts.length != 11) continue;
            // Malformed UUIDs and numbers throw IllegalArgumentException (NumberFormatException is
            // a subclass), which skips only that row.
            try {
                UUID player = UUID.fromString(parts[0]);
                Relationship r = new Relationship(Integer.parseInt(parts[1]));
                r.talks = count(Integer.parseInt(parts[2]));
                r.challenges = count(Integer.parseInt(parts[3]));
                r.withdrawals = count(Integer.parseInt(parts[4]));
                r.guidance = count(Integer.parseInt(parts[5]));
                // Shorter rows keep the defaults for what they lack: ticks stay -1, meaning no
                // cooldown pending, and wins and losses stay 0.
                if (parts.length >= 9) {
                    r.lastGiftTick = Long.parseLong(parts[6]);
                    r.lastInsultTick = Long.parseLong(parts[7]);
                    r.lastAttackTick = Long.parseLong(parts[8]);
                }
                if (parts.length == 11) {
                    r.wins = count(Integer.parseInt(parts[9]));
                    r.losses = count(Integer.parseInt(parts[10]));
                }
                relationships.put(player, r);
                // Stops once 128 rows are loaded, matching the cap get enforces.
                if (relationships.size() >= MAX_PLAYERS) return;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Clamps counters to 0..100000; e.g. 100000 + 1 stays 100000 and a negative saved value
     * becomes 0.
     */
    private static int count(int value) {
        return Math.max(0, Math.min(100_000, value));
    }

    static final class Relationship {
        private int respect;
        private int talks;
        private int challenges;
        private int withdrawals;
        private int guidance;
        private int wins;
        private int losses;
        /**
         * -1 marks an event that never happened, which ready treats as off cooldown.
         */
        private long lastGiftTick = -1L;
        private long lastInsultTick = -1L;
        private long lastAttackTick = -1L;
        Relationship(int respect) { this.respect = Math.max(-100, Math.min(100, respect)); }
        int respect() { return respect; }
        int talks() { return talks; }
        int challenges() { return challenges; }
        int guidance() { return guidance; }
        int losses() { return losses; }
        int wins() { return wins; }
        int setRespect(int value) { respect = Math.max(-100, Math.min(100, value)); return respect; }
        int addRespect(int value) { changeRespect(value); return respect; }
        /**
         * Applies the change only if 600 ticks have passed since the last accepted gift; e.g. a
         * gift at tick 1000 rejects tick 1599 and accepts 1600, which then becomes the new
         * reference.
         */
        boolean gifted(long now, int change) {
            if (!ready(now, lastGiftTick, 600) ) return false; lastGiftTick = now; changeRespect(change); return true;
        }
        boolean insulted(long now, int change) {
            if (!ready(now, lastInsultTick, 1200)) return false; lastInsultTick = now; changeRespect(change); return true;
        }
        boolean attacked(long now, int change) {
            if (!ready(now, lastAttackTick, 400)) return false; lastAttackTick = now; changeRespect(change); return true;
        }
        void helped(int change) { changeRespect(change); }
        boolean canGift(long now) { return ready(now, lastGiftTick, 600); }
        boolean canInsult(long now) { return ready(now, lastInsultTick, 1200); }
        // A tick earlier than the recorded one (e.g. after the clock went back) counts as ready
        private static boolean ready(long now, long previous, long cooldown) { return previous < 0 || now < previous || now - previous >= cooldown; }
        void talked() { talks = NpcSocialState.count(talks + 1); }
        void challenged(int change) { challenges = NpcSocialState.count(challenges + 1); changeRespect(change); }
        /**
         * A withdrawal also counts as a loss, so losses includes withdrawals as well as lost
         * calls.
         */
        void withdrew(int change) { withdrawals = NpcSocialState.count(withdrawals + 1); losses = NpcSocialState.count(losses + 1); changeRespect(change); }
        void guided(int change) { guidance = NpcSocialState.count(guidance + 1); changeRespect(change); }
        void won(int change) { wins = NpcSocialState.count(wins + 1); changeRespect(change); }
        void lost(int change) { losses = NpcSocialState.count(losses + 1); changeRespect(change); }
        /**
         * Thresholds are inclusive: -40 and below is Hostile, -39..-15 Wary, 15..39 Respectful, 40
         * and above Trusted, and -14..14 Neutral.
         */
        String standing() {
            if (respect <= -40) return "Hostile";
            if (respect <= -15) return "Wary";
            if (respect >= 40) return "Trusted";
            if (respect >= 15) return "Respectful";
            return "Neutral";
        }
        private void changeRespect(int amount) { respect = Math.max(-100, Math.min(100, respect + amount)); }
    }
}
