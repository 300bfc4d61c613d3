// Stand-in for GeckoLib's com.geckolib.model.DefaultedGeoModel (the library can't be had here): resources named after one id and a kind.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final Identifier model;
    private final Identifier texture;
    private final Identifier animation;

    protected DefaultedGeoModel(Identifier assetSubpath) {
        String kind = subtype();
        String namespace = assetSubpath.getNamespace();
        String path = assetSubpath.getPath();
        this.model = Identifier.fromNamespaceAndPath(namespace, "geckolib/models/" + kind + "/" + path + ".geo.json");
        this.animation = Identifier.fromNamespaceAndPath(namespace, "geckolib/animations/" + kind + "/" + path + ".animation.json");
        this.texture = Identifier.fromNamespaceAndPath(namespace, "textures/" + kind + "/" + path + ".png");
    }

    /** The folder these resources sit in, e.g. "entity" or "block". */
    protected abstract String subtype();

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return model;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return texture;
    }

    @Override
    public Identifier getAnimationResource(T animatable) {
        return animation;
    }
}
