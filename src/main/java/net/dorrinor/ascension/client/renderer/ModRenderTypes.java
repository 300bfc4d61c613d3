/*
 * Hands out render types that pair the mod's pipelines with textures. The three fixed ones are
 * built once as constants. The rest are built on first request through cached, keyed by name and
 * texture, and every later request with that pair returns the same object.
 */
package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;

/**
 * The mod's render types. The qi coating types sample one pattern texture whose u range holds a
 * band per style: shells at style * 2, wind rings from 64, trails from 102, foot marks from 104
 * and footholds from 112.
 */
public final class ModRenderTypes {
    public static final Identifier QI_COATING_PATTERNS = AscensionCraft.prefix("textures/effect/qi_coating_patterns.png");

    private static final RenderType QI_COATING = RenderType.create("ascension_qi_coating", ModRenderPipelines.ENERGY_SURFACE, QI_COATING_PATTERNS);
    private static final RenderType QI_COATING_DEPTH = RenderType.create("ascension_qi_coating_depth", ModRenderPipelines.ENERGY_SURFACE_NO_DEPTH, QI_COATING_PATTERNS);
    private static final RenderType QI_PARTICLE = RenderType.create("ascension_qi_particle", ModRenderPipelines.AURA_SURFACE, null);
    /**
     * Entries are never removed; there is one for each distinct name and texture pair requested.
     */
    private static final Map<String, RenderType> CACHE = new HashMap<>();

    private ModRenderTypes() {
    }

    public static RenderType qiCoating() {
        return QI_COATING;
    }

    public static RenderType qiCoatingDepth() {
        return QI_COATING_DEPTH;
    }

    /** Glowing specks, drawn without a texture. */
    public static RenderType qiParticle() {
        return QI_PARTICLE;
    }

    /** An item's quads re-drawn from its atlas, with the style's pattern over the coated texels. */
    public static RenderType swordQi(int style, Identifier atlas) {
        // Example: style 3 with atlas X is cached under "ascension_sword_qi_3|X".
        return cached("ascension_sword_qi_" + style, ModRenderPipelines.AURA_SURFACE, atlas);
    }

    /** A limb's skin re-drawn through a look's skin pipeline. */
    public static RenderType qiCoatingSkin(RenderPipeline pipeline, Identifier skin) {
        // The pipeline's location is part of the name, so two looks on the same skin get separate
        // types.
        return cached("ascension_qi_coating_skin_" + pipeline.getLocation(), pipeline, skin);
    }

    /** A depth-only copy of the vanilla arm, for shader packs. */
    public static RenderType qiCoatingArmDepth(Identifier skin) {
        // The name is fixed, so only the skin tells the cached entries apart.
        return cached("ascension_qi_coating_arm_depth", ModRenderPipelines.ENERGY_SURFACE, skin);
    }

    public static RenderType qiCoatingEntityTranslucent(Identifier texture) {
        return cached("ascension_qi_coating_entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT, texture);
    }

    public static RenderType qiCoatingTextureEmissive(Identifier texture) {
        return cached("ascension_qi_coating_texture_emissive", RenderPipelines.EYES, texture);
    }

    private static RenderType cached(String name, RenderPipeline pipeline, Identifier texture) {
        // The key joins name and texture, but RenderType.create gets the name alone, so types for
        // different textures can share a name.
        return CACHE.computeIfAbsent(name + "|" + texture, key -> RenderType.create(name, pipeline, texture));
    }
}
