package net.dorrinor.ascension.client.renderer.npc;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;

/**
 * GeckoLib renderer for cultivator NPCs. The texture is resolved in {@link #addRenderData}:
 * a player skin matching the NPC's custom name if one is found, otherwise
 * {@code textures/entity/npc/<type>/<skin>.png}.
 */
public class CultivatorNpcRenderer<R extends LivingEntityRenderState & GeoRenderState>
        extends GeoEntityRenderer<CultivatorNpcEntity, R> {

    public CultivatorNpcRenderer(EntityRendererProvider.Context context, String archetype) {
        super(context, new CultivatorNpcModel(archetype));
    }

    @Override
    public void addRenderData(CultivatorNpcEntity npc, Void relatedObject, R state, float partialTick) {
        // A player skin takes precedence. Null means no match, so the NPC keeps its own sprite.
        Identifier texture = NpcPlayerSkinResolver.resolve(npc.getCustomName());
        if (texture == null) {
            // This path uses the entity's NPC type and skin, not the archetype the model was built
            // with.
            texture = AscensionCraft.prefix("textures/entity/npc/" + npc.getNpcType() + "/" + npc.getSkin() + ".png");
        }
        // A texture is always stored here, so the model's archetype default.png is not reached
        // through this renderer.
        state.addGeckolibData(CultivatorNpcModel.TEXTURE, texture);
    }
}
