package net.dorrinor.ascension.client.renderer.rat;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.dorrinor.ascension.common.entities.rat.TreasureRatEntity;

/**
 * GeckoLib renderer for the Treasure Rat. The variant rides the render-state data
 * bag so each rat draws with its own colour.
 */
public class TreasureRatRenderer<R extends LivingEntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<TreasureRatEntity, R> {

    public TreasureRatRenderer(EntityRendererProvider.Context context) {
        super(context, new TreasureRatModel());
    }

    @Override
    public void addRenderData(TreasureRatEntity rat, Void relatedObject, R renderState, float partialTick) {
        // Only the id travels in the render state. The model turns it back into a variant.
        renderState.addGeckolibData(TreasureRatModel.VARIANT, rat.getVariant().getId());
    }

    /** Baby rats are drawn at 0.45 of adult size. */
    @Override
    public void scaleModelForRender(RenderPassInfo<R> renderPassInfo, float widthScale, float heightScale) {
        boolean baby = renderPassInfo.renderState().isBaby;
        // Width and height get the same factor, so a baby keeps adult proportions. The factor
        // multiplies whatever scale was passed in.
        float scale = baby ? 0.45F : 1.0F;
        super.scaleModelForRender(renderPassInfo, widthScale * scale, heightScale * scale);
    }
}
