/*
 * Supplies the geometry, animation and texture locations GeckoLib uses to draw the alchemy furnace
 * item. Each getter returns one fixed identifier and ignores the render state or item passed in,
 * so every furnace item draws with the same assets.
 */
package net.dorrinor.ascension.client.renderer.alchemy;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.item.geckolibblockitems.AlchemyFurnaceItem;

public class AlchemyFurnaceItemModel extends GeoModel<AlchemyFurnaceItem> {
    private static final Identifier MODEL = AscensionCraft.prefix("block/alchemy_furnace");
    private static final Identifier ANIMATIONS = AscensionCraft.prefix("block/alchemy_furnace");
    /**
     * Unlike the other two, this is a full texture path with folder and png extension.
     */
    private static final Identifier TEXTURE = AscensionCraft.prefix("textures/block/alchemy_furnace.png");

    public Identifier getModelResource(GeoRenderState renderState) {
        return MODEL;
    }

    @Override
    public Identifier getAnimationResource(AlchemyFurnaceItem animatable) {
        return ANIMATIONS;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return TEXTURE;
    }
}
