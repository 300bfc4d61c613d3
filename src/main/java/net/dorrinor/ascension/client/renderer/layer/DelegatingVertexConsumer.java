/*
 * Forwards every VertexConsumer call unchanged to a wrapped consumer. The per-element methods
 * return this wrapper rather than the delegate's result, so chained calls keep passing through the
 * wrapper. The whole-vertex addVertex is the single point a subclass overrides to alter data
 * before passing it on.
 */
package net.dorrinor.ascension.client.renderer.layer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes every vertex on to another consumer. Subclasses override the whole-vertex
 * {@link #addVertex(float, float, float, int, float, float, int, int, float, float, float)} to
 * change what is passed on.
 */
abstract class DelegatingVertexConsumer implements VertexConsumer {
    protected final VertexConsumer delegate;

    protected DelegatingVertexConsumer(VertexConsumer delegate) {
        this.delegate = delegate;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        // This returns this rather than the delegate's return value, so a chain such as
        // addVertex(...).setColor(...) keeps going through the wrapper and any overrides in it.
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        delegate.setColor(argb);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        delegate.setNormal(x, y, z);
        return this;
    }

    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v, int overlayCoords, int lightCoords,
                          float nx, float ny, float nz) {
        delegate.addVertex(x, y, z, color, u, v, overlayCoords, lightCoords, nx, ny, nz);
    }
}
