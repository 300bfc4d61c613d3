package net.dorrinor.ascension.impl.core.innerworld;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceOperation;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceType;
import net.dorrinor.ascension.common.fluids.AscFluidTypes;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;

/**
 * Spiritual Qi springs: qi recovery and a cultivation bonus for entities standing in liquified spiritual qi.
 *
 * <h2>The healing</h2>
 * Once a second, a living player in spiritual qi recovers a fraction of their qi pool, more while the eyes are
 * submerged.
 */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldSprings {

    private InnerWorldSprings() {}

    /** Qi recovery in spiritual qi, as a fraction of the pool per second. */
    private static final double RESTORE_FRACTION_PER_SECOND = 0.02;

    /** Extra recovery while fully submerged. */
    private static final double SUBMERGED_BONUS = 2.0;

    /** The cultivation multiplier for spiritual qi. */
    public static final double CULTIVATION_MULTIPLIER = 2.0;

    /** Whether {@code entity} is standing in spiritual qi. */
    public static boolean isInSpring(LivingEntity entity) {
        return entity.isInFluidType(AscFluidTypes.LIQUIFIED_SPIRITUAL_QI_TYPE.get());
    }

    /** The cultivation multiplier this entity earns - {@code 2x} in spiritual qi, else 1. */
    public static double cultivationMultiplier(LivingEntity entity) {
        return isInSpring(entity) ? CULTIVATION_MULTIPLIER : 1.0;
    }

    // -- healing ---------------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        // Server ticks run 20 per second, so this work runs once a second and the per-second
        // fraction is applied once per call.
        if (event.getServer().getTickCount() % 20 != 0) return;
        ResourceType qi = AscensionResourceTypes.QI.get();
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (!player.isAlive() || !isInSpring(player)) continue;
            // For example, a qi maximum of 500 restores 500 * 0.02 = 10 per second, or 20 while
            // the eyes are in spiritual qi.
            double amount = qi.getMaximum(player) * RESTORE_FRACTION_PER_SECOND
                    * (player.isEyeInFluidType(AscFluidTypes.LIQUIFIED_SPIRITUAL_QI_TYPE.get()) ? SUBMERGED_BONUS : 1.0);
            // Skips the restore when the maximum is zero or negative, so an empty pool triggers no
            // resource operation.
            if (amount > 0.0) ResourceOperation.RESTORE.apply(qi, player, amount, false);
        }
    }
}
