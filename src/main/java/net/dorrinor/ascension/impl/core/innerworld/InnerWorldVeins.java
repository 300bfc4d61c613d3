package net.dorrinor.ascension.impl.core.innerworld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.network.InnerWorldVeinsPayload;

/** The spiritual-vein hint: faint particles marking the player's live veins near them. */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldVeins {
  private static final double HINT_RADIUS = 28.0;

  private InnerWorldVeins() {}

  @SubscribeEvent
  public static void onServerTick(final ServerTickEvent.Pre event) {
    // This runs once every 20 server ticks.
    if (event.getServer().getTickCount() % 20 != 0) {
      return;
    }
    final ServerLevel level = event.getServer().getLevel(InnerWorld.DIMENSION);
    if (level == null || level.players().isEmpty()) {
      return;
    }
    for (final ServerPlayer player : level.players()) {
      // Each player gets hints only for their own plot's veins, centered on where they stand.
      for (final BlockPos vein : intactNear(level, player, player.getX(), player.getZ(), HINT_RADIUS)) {
        // The particles spawn on the top motion-blocking surface above the vein. The vein's own Y
        // is not used, so the hint shows even for buried veins.
        final int surface =
            level.getHeight(
                Heightmap.Types.MOTION_BLOCKING,
                vein.getX(),
                vein.getZ());
        level.sendParticles(
            ParticleTypes.END_ROD, vein.getX() + 0.5, surface + 0.3, vein.getZ() + 0.5, 3,
            0.4, 0.3, 0.4, 0.02);
      }
    }
  }

  /**
   * Pushes every intact vein within {@code radius} of {@code center} to the player for a
   * client-side shimmer. A no-op off the Inner World or without a plot yet.
   */
  public static void reveal(
      final ServerPlayer player, final Vec3 center, final double radius) {
    final ServerLevel level = player.level();
    if (!level.dimension().equals(InnerWorld.DIMENSION)) {
      return;
    }
    final List<BlockPos> veins = intactNear(level, player, center.x, center.z, radius);
    // An empty result sends no packet at all.
    if (!veins.isEmpty()) {
      PacketDistributor.sendToPlayer(
          player, new InnerWorldVeinsPayload(veins));
    }
  }

  /** Vein centers in {@code radius} of a point that still hold their ore (depleted ones drop out). */
  private static List<BlockPos> intactNear(
      final ServerLevel level, final ServerPlayer player, final double x, final double z, final double radius) {
    final InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
    // Plots with generatorVersion below 1 or no seed have no seeded veins, so they give nothing.
    if (plot == null || plot.generatorVersion < 1 || plot.seed == null) {
      return List.of();
    }
    final BlockPos center = InnerWorld.plotCenter(plot.index);
    final List<BlockPos> result = new ArrayList<>();
    for (final BlockPos vein :
        InnerWorldGrowth.seededFor(level.getServer(), plot)
            .veinCentersNear(center.getX(), center.getZ(), x, z, radius)) {
      // Unloaded veins are left out instead of being read, so this check never reaches into
      // unloaded chunks.
      if (level.isLoaded(vein) && !level.getBlockState(vein).isAir()) {
        result.add(vein); // depleted veins are air at the center: they simply vanish.
      }
    }
    return result;
  }
}
