// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes (the game can't be had here): the vanilla render types the mod uses.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LIGHTNING = RenderType.create("lightning", RenderPipelines.LIGHTNING, null);

    private RenderTypes() {
    }

    /**
     * A new object per call here; Minecraft caches one per texture.
     */
    public static RenderType entityCutout(Identifier texture) {
        return RenderType.create("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return RenderType.create("entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT, texture);
    }

    public static RenderType eyes(Identifier texture) {
        return RenderType.create("eyes", RenderPipelines.EYES, texture);
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }
}
