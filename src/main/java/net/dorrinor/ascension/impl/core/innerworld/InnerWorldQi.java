package net.dorrinor.ascension.impl.core.innerworld;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkHelper;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkQiHandler;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;

/**
 * Stamps field-Qi capacity and regen onto loaded inner-world chunks from the
 * seeded world's Qi info for the plot the chunk belongs to.
 */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldQi {

	private InnerWorldQi() {}

	private static final Identifier MODIFIER = AscensionCraft.prefix("inner_world_ambient");

	@SubscribeEvent
	public static void onChunkLoad(ChunkEvent.Load event) {
		LevelChunk chunk = (LevelChunk) event.getChunk();
		// Runs only on the server and only in the inner-world dimension. Chunks in every other
		// level keep their normal Qi.
		if (!(chunk.getLevel() instanceof ServerLevel level)
				|| !level.dimension().equals(InnerWorld.DIMENSION)) return;

		int cx = chunk.getPos().x(), cz = chunk.getPos().z();
		InnerWorldPlots.Plot plot = plotForChunk(cx, cz);
		// Chunks outside any plot are left untouched, as are plots without a seed or with
		// generatorVersion below 1.
		if (plot == null || plot.generatorVersion < 1 || plot.seed == null) return;
		BlockPos center = InnerWorld.plotCenter(plot.index);

		// Scale the variant's base Qi by the plot tier, the strongest flag and
		// the spring fraction at this chunk.
		SeededWorld.QiInfo info = InnerWorldGrowth.seededFor(level.getServer(), plot)
			.qiAt(cx, cz, center.getX(), center.getZ());
		// Example: tier 2 gives a scale of 2.0. A strongest chunk with springFraction 0.5 gives
		// 1.5 * 2.0 = 3.0, so capacity is 300 * 2 * 3 = 1800 and regen is 3 * 6 = 18.
		double tierScale = 1.0 + plot.tier * 0.5;
		double veinBias  = info.strongest() ? 1.5 : 1.0;  // +50% when strongest
		double yieldBoost = veinBias * (1.0 + 2.0 * info.springFraction());
		long capacity = Math.round(info.variant().qi().capacity() * tierScale * yieldBoost);
		long regen    = Math.round(info.variant().qi().regen()    * tierScale * yieldBoost);

		ChunkQiHandler qi = ChunkHelper.getQiHandler(chunk);
		// Both modifiers use the same MODIFIER id.
		qi.addCapacityFlatModifier(Modifier.base(MODIFIER, capacity));
		qi.addRegenFlatModifier(Modifier.base(MODIFIER, regen));
	}

	private static final boolean ADD_PATH_AFFINITY = false;

	/** The plot a chunk belongs to: its chunk coords divided by a fixed step
	 *  of 512, matched against each stored plot's grid position. */
	static InnerWorldPlots.Plot plotForChunk(int chunkX, int chunkZ) {
		// The index is rounded to the nearest grid cell. Chunk 256 maps to 1 and chunk -256 maps
		// to 0, since Math.round rounds halves up.
		double step = 512.0;
		int gx = (int) Math.round(chunkX / step);
		int gz = (int) Math.round(chunkZ / step);
		// Linear scan over every stored plot. The first plot whose grid matches wins, and null
		// means no plot.
		for (InnerWorldPlots.Plot p : InnerWorldPlots.entries().values()) {
			int[] g = InnerWorld.plotGrid(p.index);
			if (g[0] == gx && g[1] == gz) return p;
		}
		return null;
	}

}
