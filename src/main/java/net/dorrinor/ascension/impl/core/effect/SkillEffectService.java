/*
 * Runs timed effects on entities. apply stores one Active entry per entity and effect id. The
 * server's entity tick counts each entry down and fires its handler from EFFECTS on every
 * twentieth remaining tick. Entries leave when their time runs out, when the entity dies, when
 * clear removes them, or when the server stops. An entity's map of effects exists only while it
 * holds entries.
 */
package net.dorrinor.ascension.impl.core.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceOperation;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionRequest;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionService;
import net.dorrinor.ascension.impl.resource.AscensionResourceSources;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.impl.resource.stamina.StaminaService;

import org.jspecify.annotations.Nullable;

/**
 * Timed effects that skills and pills put on living entities, by id. Each effect works once a
 * second for its duration with its potency: "ascension:medicinal_qi_flow" restores that much qi,
 * "ascension:medicinal_stamina_flow" that much stamina. Applying an effect again replaces it.
 * Server only; effects are not saved.
 */
@EventBusSubscriber(modid = "ascension")
public final class SkillEffectService {
    /**
     * Twenty ticks make one second at the normal tick rate.
     */
    private static final int PULSE_TICKS = 20;

    /**
     * These are the only effects. apply refuses any id not in this map, so the tick never looks up
     * a missing handler.
     */
    private static final Map<Identifier, BiConsumer<LivingEntity, Double>> EFFECTS = Map.of(
            AscensionCraft.prefix("medicinal_qi_flow"), (entity, potency) -> ResourceTransactionService.transact(
                    new ResourceTransactionRequest(entity, AscensionResourceTypes.QI.getId(), ResourceOperation.RESTORE,
                            potency, AscensionResourceSources.DIRECT, true)),
            AscensionCraft.prefix("medicinal_stamina_flow"), (entity, potency) ->
                    StaminaService.restore(entity, AscensionResourceSources.DIRECT, potency));

    /**
     * Weak keys let an entity that is no longer referenced anywhere else drop out along with its
     * effects.
     */
    private static final Map<LivingEntity, Map<Identifier, Active>> ACTIVE = new WeakHashMap<>();

    private SkillEffectService() {}

    public static boolean exists(Identifier effect) {
        return EFFECTS.containsKey(effect);
    }

    public static Iterable<Identifier> effects() {
        return EFFECTS.keySet();
    }

    /**
     * Puts the effect on the target; false for an unknown effect, a client-side target or a
     * duration of 0 or less.
     */
    public static boolean apply(LivingEntity target, Identifier effect, UUID sourceId, @Nullable Identifier skill,
                                int durationTicks, double potency) {
        // A null target also returns false.
        if (target == null || target.level().isClientSide() || !EFFECTS.containsKey(effect) || durationTicks <= 0) {
            return false;
        }
        // Putting an existing id replaces its entry and restarts its duration. The LinkedHashMap
        // keeps the key's first insertion position, so effects tick in the order they were first
        // applied.
        ACTIVE.computeIfAbsent(target, ignored -> new LinkedHashMap<>())
                .put(effect, new Active(sourceId, skill, durationTicks, potency));
        return true;
    }

    /**
     * Takes one effect (or every effect when null) off the target; returns how many were removed.
     */
    public static int clear(LivingEntity target, @Nullable Identifier effect) {
        Map<Identifier, Active> effects = ACTIVE.get(target);
        if (effects == null) return 0;
        int removed;
        if (effect == null) {
            removed = effects.size();
            effects.clear();
        } else {
            removed = effects.remove(effect) == null ? 0 : 1;
        }
        // An emptied map is dropped, so entities without effects hold no entry.
        if (effects.isEmpty()) ACTIVE.remove(target);
        return removed;
    }

    /**
     * The effects on the target with their remaining ticks.
     */
    public static Map<Identifier, Active> active(LivingEntity target) {
        Map<Identifier, Active> effects = ACTIVE.get(target);
        // The map is copied, but the Active values are shared, so a caller's remainingTicks keeps
        // changing as ticks pass.
        return effects == null ? Map.of() : Map.copyOf(effects);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity) || entity.level().isClientSide()) return;
        Map<Identifier, Active> effects = ACTIVE.get(entity);
        if (effects == null) return;
        // The count is decremented first, then the effect pulses when the count is a multiple of
        // 20. A 30-tick effect fires at 20 and at 0, twice in all; a 10-tick effect fires once, on
        // its last tick.
        effects.entrySet().removeIf(entry -> {
            Active active = entry.getValue();
            active.remainingTicks--;
            if (active.remainingTicks % PULSE_TICKS == 0) EFFECTS.get(entry.getKey()).accept(entity, active.potency);
            // A dead entity's entry is dropped only after this tick's pulse has already run.
            return active.remainingTicks <= 0 || !entity.isAlive();
        });
        if (effects.isEmpty()) ACTIVE.remove(entity);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static map outlives a server that runs inside the same process, so it is emptied
        // whenever a server stops.
        ACTIVE.clear();
    }

    public static final class Active {
        private final UUID sourceId;
        private final @Nullable Identifier skill;
        private int remainingTicks;
        private final double potency;

        private Active(UUID sourceId, @Nullable Identifier skill, int remainingTicks, double potency) {
            this.sourceId = sourceId;
            this.skill = skill;
            this.remainingTicks = remainingTicks;
            this.potency = potency;
        }

        public UUID sourceId() {return sourceId;}
        public @Nullable Identifier skill() {return skill;}
        public int remainingTicks() {return remainingTicks;}
        public double potency() {return potency;}
    }
}
