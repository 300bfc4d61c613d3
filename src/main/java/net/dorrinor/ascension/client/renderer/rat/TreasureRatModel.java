/*
 * GeckoLib model for the Treasure Rat that picks one of four recolour textures from the variant id
 * stored in the render state.
 */
package net.dorrinor.ascension.client.renderer.rat;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.entities.rat.RatVariant;
import net.dorrinor.ascension.common.entities.rat.TreasureRatEntity;

/** GeckoLib model for the Treasure Rat; selects the recolour that matches the variant. */
public class TreasureRatModel extends DefaultedEntityGeoModel<TreasureRatEntity> {
    public static final DataTicket<Integer> VARIANT =
            DataTicket.create("ascension_treasure_rat_variant", Integer.class);

    public TreasureRatModel() {
        super(AscensionCraft.prefix("treasure_rat"));
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        // When no VARIANT was stored, id 0 is passed to RatVariant.byId. The switch expression has
        // no default, so it must name every RatVariant constant, and a new variant needs a case
        // here to compile.
        return switch (RatVariant.byId(renderState.getOrDefaultGeckolibData(VARIANT, 0))) {
            case JADE -> AscensionCraft.prefix("textures/entity/rat/jade_rat.png");
            case CYAN -> AscensionCraft.prefix("textures/entity/rat/cyan_rat.png");
            case GOLDEN -> AscensionCraft.prefix("textures/entity/rat/golden_rat.png");
            case CRIMSON -> AscensionCraft.prefix("textures/entity/rat/crimson_rat.png");
        };
    }
}
