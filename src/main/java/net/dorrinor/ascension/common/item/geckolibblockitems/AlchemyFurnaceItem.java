/*
 * Gives the alchemy furnace's block item a GeckoLib model and a looping idle animation. GeckoLib
 * calls three methods here. It asks for a render provider, whose renderer wraps
 * AlchemyFurnaceItemModel. It asks for a controller registrar, which gets a single controller
 * playing the idle loop. It asks for the instance cache that holds this item's animation state.
 */
package net.dorrinor.ascension.common.item.geckolibblockitems;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.util.GeckoLibUtil;

import java.util.function.Consumer;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.dorrinor.ascension.client.renderer.alchemy.AlchemyFurnaceItemModel;

/** The alchemy furnace's item form, animated with the furnace's idle loop. */
public class AlchemyFurnaceItem extends BlockItem implements GeoItem {
    /**
     * Built once and shared. thenLoop replays "misc.idle" without end, and the name must match an
     * animation in the model's animation file.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("misc.idle");
    /**
     * One cache per item instance, created with this item as its animatable.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public AlchemyFurnaceItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoItemRenderer<AlchemyFurnaceItem> renderer;

            @Override
            public GeoItemRenderer<AlchemyFurnaceItem> getGeoItemRenderer() {
                // The renderer is built on first request, not when the provider is made, and the
                // same one is returned on every later call.
                if (renderer == null) renderer = new GeoItemRenderer<>(new AlchemyFurnaceItemModel());
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches to the idle loop at once. The handler answers
        // setAndContinue on every call, so the loop never stops.
        controllers.add(new AnimationController<>("furnace", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
