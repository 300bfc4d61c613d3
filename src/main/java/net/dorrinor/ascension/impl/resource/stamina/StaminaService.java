/*
 * Tracks stamina for each living entity in a data attachment, exposes it to the resource
 * transaction system as a ResourceType, and refills it on each server player tick. A spend through
 * a transaction, or a call to resetRegenerationDelay, sets a countdown of
 * REGENERATION_DELAY_TICKS. Each player tick then either counts that down or adds
 * REGENERATION_PER_TICK, capped at MAX_STAMINA. State holds both values and starts full with no
 * delay.
 */
package net.dorrinor.ascension.impl.resource.stamina;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceOperation;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceSourceIdentity;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionRequest;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionService;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceType;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;

/**
 * A living entity's stamina, the "ascension:stamina" resource. It refills on its own once nothing
 * has spent it (or held it back) for a short delay.
 */
@EventBusSubscriber(modid = "ascension")
public final class StaminaService {
    public static final double MAX_STAMINA = 100.0;
    /** One second at 20 ticks per second. */
    public static final int REGENERATION_DELAY_TICKS = 20;
    /**
     * For example, after a spend, 20 ticks pass with no refill, and then stamina rises 0.5 per
     * tick. Going from 0 to 100 therefore takes 200 more ticks, 220 in all, which is 11 seconds.
     */
    public static final double REGENERATION_PER_TICK = 0.5;

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "ascension");

    /**
     * getData creates a fresh State the first time an entity is read, so every entity starts at
     * full stamina.
     */
    public static final Supplier<AttachmentType<State>> STAMINA = ATTACHMENT_TYPES.register("stamina",
            () -> AttachmentType.builder(State::new).build());

    private StaminaService() {}

    public static void register(IEventBus bus) {
        ATTACHMENT_TYPES.register(bus);
    }

    public static double getStamina(LivingEntity entity) {
        return entity.getData(STAMINA).stamina;
    }

    /**
     * Ignores the entity, since every entity has the same fixed maximum.
     */
    public static double getMaximumStamina(LivingEntity entity) {
        return MAX_STAMINA;
    }

    /** Gives back up to {@code amount}, never past the maximum. */
    public static void restore(LivingEntity entity, ResourceSourceIdentity source, double amount) {
        // Routed through the transaction service, so the change passes through the stamina
        // ResourceType. afterApply resets the delay only for CONSUME, so a RESTORE leaves
        // regeneration running.
        ResourceTransactionService.transact(new ResourceTransactionRequest(entity, AscensionResourceTypes.STAMINA.getId(),
                ResourceOperation.RESTORE, amount, source, true));
    }

    /** Holds regeneration back for another full delay. */
    public static void resetRegenerationDelay(ServerPlayer player) {
        // Unlike a consume, this restarts the delay without changing the stamina amount.
        player.getData(STAMINA).regenerationDelay = REGENERATION_DELAY_TICKS;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players regenerate here; non-player entities keep their stored stamina
        // unchanged by this handler.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State state = player.getData(STAMINA);
        // The tick that brings the delay to zero still adds nothing, so refilling starts on the
        // following tick. For example, a delay of 1 becomes 0 and the handler returns, and the
        // next tick adds 0.5.
        if (state.regenerationDelay > 0) {
            state.regenerationDelay--;
            return;
        }
        // Clamped, so ticks at full stamina leave it at exactly 100.
        state.stamina = Math.min(MAX_STAMINA, state.stamina + REGENERATION_PER_TICK);
    }

    public static final class State {
        private double stamina = MAX_STAMINA;
        private int regenerationDelay;
    }

    /** Spending stamina also restarts the regeneration delay. */
    public static final class StaminaResourceType implements ResourceType {
        @Override public boolean supports(LivingEntity entity) { return true; }
        @Override public double getAmount(LivingEntity entity) { return getStamina(entity); }
        @Override public double getMaximum(LivingEntity entity) { return getMaximumStamina(entity); }
        /**
         * Writes the amount as given; nothing in this method clamps it to the range 0 to
         * MAX_STAMINA.
         */
        @Override public void setAmount(LivingEntity entity, double amount) { entity.getData(STAMINA).stamina = amount; }

        @Override
        public void afterApply(LivingEntity entity, ResourceOperation operation, ResourceOperation.Application application,
                               ResourceTransactionRequest request) {
            // Only a consume that actually removed something restarts the delay. A consume that
            // applied zero leaves regeneration running.
            if (operation == ResourceOperation.CONSUME && application.applied() > 0.0) entity.getData(STAMINA).regenerationDelay = REGENERATION_DELAY_TICKS;
        }
    }
}
