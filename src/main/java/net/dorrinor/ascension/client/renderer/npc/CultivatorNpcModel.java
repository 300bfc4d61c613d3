/*
 * GeckoLib model for one cultivator NPC archetype, whose texture comes from the render state's
 * TEXTURE data, with the archetype's default.png as the fallback.
 */
package net.dorrinor.ascension.client.renderer.npc;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;

/** GeckoLib model for a cultivator NPC archetype ({@code ascension:*}); selects the per-render skin. */
public class CultivatorNpcModel extends DefaultedEntityGeoModel<CultivatorNpcEntity> {
    /**
     * Filled per render by the renderer, so one model instance can draw NPCs with different skins.
     */
    public static final DataTicket<Identifier> TEXTURE =
            DataTicket.create("ascension_npc_texture", Identifier.class);

    private final String archetype;

    public CultivatorNpcModel(String archetype) {
        super(AscensionCraft.prefix(archetype));
        this.archetype = archetype;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        // Used when no texture was stored for this render state.
        return renderState.getOrDefaultGeckolibData(TEXTURE,
                AscensionCraft.prefix("textures/entity/npc/" + archetype + "/default.png"));
    }
}
