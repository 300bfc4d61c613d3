/*
 * Draws the alchemy furnace block entity with GeckoLib, taking its model, animation and texture
 * from the defaulted locations built from the single alchemy_furnace identifier.
 */
package net.dorrinor.ascension.client.renderer.alchemy;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.blocks.entity.AlchemyFurnaceBlockEntity;

public class AlchemyFurnaceRenderer<R extends BlockEntityRenderState & GeoRenderState> extends GeoBlockRenderer<AlchemyFurnaceBlockEntity, R> {
	public AlchemyFurnaceRenderer(BlockEntityRendererProvider.Context context) { 
		super(context, new DefaultedBlockGeoModel<>(AscensionCraft.prefix("alchemy_furnace"))); 
		// Adds an auto-glowing layer drawn over the base furnace model, which super has already
		// set up.
		this.withRenderLayer(AutoGlowingGeoLayer::new);
	}
}
