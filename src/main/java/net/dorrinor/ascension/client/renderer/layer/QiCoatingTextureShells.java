/*
 * Draws an animated qi-coating texture over player parts by rendering the vanilla player box for
 * each part at a chosen inflate, then cutting every face to a reach measured along the part's y
 * axis. submitArm and submitBody choose the parts, render type, animation frame and reach. draw
 * feeds a cached baked ModelPart through CutConsumer. CutConsumer reads each emitted quad back
 * into part pixel space and clips or extends it. It remaps slim-arm UVs and re-emits the quad,
 * either whole or as per-pixel cells that a landing field reveals. Baked parts are shared through
 * one static cache keyed by slim flag, part and inflate.
 */
package net.dorrinor.ascension.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Util;
import net.minecraft.world.entity.HumanoidArm;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingDefinition;
import net.dorrinor.ascension.client.renderer.AfterShaderPackDraws;
import net.dorrinor.ascension.client.renderer.ModRenderTypes;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

final class QiCoatingTextureShells {
    /**
     * Texture size of the baked mesh in texels; UVs from it are multiplied by this to get skin
     * columns and rows.
     */
    private static final float WHOLE_PART = 64.0F;
    private static final float EPSILON = 1.0E-3F;
    /**
     * Filled by box. Each distinct slim, part and inflate combination keeps one baked part for as
     * long as the class is loaded, so the map grows with the number of inflate values used.
     */
    private static final Map<PartKey, ModelPart> PARTS = new HashMap<>();

    private QiCoatingTextureShells() {
    }

    /** Player model parts with their outer-layer child and the y range the cover travels along. */
    private enum Part {
        /**
         * start is the part-space y where the cover begins and end the y it grows towards, in
         * model pixels; the head grows from its base at 0 up to -8.
         */
        HEAD("head", "hat", 0.0F, -8.0F),
        BODY("body", "jacket", 12.0F, 0.0F),
        /**
         * Arms are measured from the lower end at y 10 back up to -2.
         */
        RIGHT_ARM("right_arm", "right_sleeve", 10.0F, -2.0F),
        LEFT_ARM("left_arm", "left_sleeve", 10.0F, -2.0F),
        RIGHT_LEG("right_leg", "right_pants", 12.0F, 0.0F),
        LEFT_LEG("left_leg", "left_pants", 12.0F, 0.0F);

        private final String name;
        private final String outerName;
        private final float start;
        private final float end;

        Part(String name, String outerName, float start, float end) {
            this.name = name;
            this.outerName = outerName;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Queues every coating layer for one arm in a single custom-geometry draw, each layer a cut
     * copy of the arm box at its own inflate. With no gather style, reach is scaled by growth so
     * the cover slides along the arm. PATCHES keeps the full reach and reveals cells from a
     * landing field built for the widest layer. FADE keeps the full reach and tints the color by
     * growth. A growth of zero or less draws nothing.
     */
    static void submitArm(
            PoseStack poseStack, SubmitNodeCollector submitNodeCollector, QiCoatingDefinition.Texture texture,
            List<QiCoatingDefinition.Layer> layers, HumanoidArm side, boolean slim, int lightCoords, float growth,
            QiCoatingDefinition.Gather gather
    ) {
        if (growth <= 0.0F) {
            return;
        }
        Part part = side == HumanoidArm.RIGHT ? Part.RIGHT_ARM : Part.LEFT_ARM;
        int frame = frame(texture);
        boolean patches = gather != null && gather.style() == QiCoatingDefinition.GatherStyle.PATCHES;
        boolean fade = gather != null && gather.style() == QiCoatingDefinition.GatherStyle.FADE;
        // Landings are built once per call, outside the draw callback, and shared by every layer.
        float[][] landings = patches ? QiCoatingGather.landings(
                gather, side, slim, QiCoatingTextureShells.maxReach(layers)
        ) : null;

        AfterShaderPackDraws.submitCustomGeometry(
                submitNodeCollector, poseStack, QiCoatingTextureShells.renderType(texture),
                (pose, buffer) -> {
                    for (QiCoatingDefinition.Layer layer : layers) {
                        // PATCHES / FADE keep the full reach; growth drives the reveal or the tint instead.
                        float reach = (patches || fade) ? layer.reach() : layer.reach() * growth;
                        int color = fade ? QiCoatingGather.fade(layer.color(), growth) : layer.color();
                        // The overhang is passed minus the inflate because the inflated box
                        // already sticks out inflate pixels past the start; CutConsumer moves the
                        // start corners by the rest, so inflate 0.5 and overhang 2 put the start
                        // edge 2 pixels beyond the part's start, at arm y 12.
                        QiCoatingTextureShells.draw(
                                pose, buffer, texture, frame, part, slim, layer.inflate(), reach,
                                layer.overhang() - layer.inflate(), color, lightCoords, landings, growth
                        );
                    }
                }
        );
    }

    /**
     * Largest reach among the layers, in pixels.
     */
    static float maxReach(List<QiCoatingDefinition.Layer> layers) {
        // Starting from 0 means an empty list yields 0 and negative reaches never win.
        float reach = 0.0F;
        for (QiCoatingDefinition.Layer layer : layers) {
            reach = Math.max(reach, layer.reach());
        }
        return reach;
    }

    /**
     * Covers the posed model part by part under the root transform, which is pushed here and
     * popped at the end. FILM adds head and body; arms are covered in FILM mode or when the body
     * is not legs-only; legs are always covered. Reach is 64 pixels times growth: growth 1 exceeds
     * every part's length, while growth 0.1 covers 6.4 pixels, about half a leg measured from y
     * 12.
     */
    static void submitBody(
            PoseStack poseStack, SubmitNodeCollector submitNodeCollector, PlayerModel model,
            QiCoatingDefinition.Texture texture, QiCoatingDefinition.Body body, boolean slim, int lightCoords,
            float growth
    ) {
        if (growth <= 0.0F) {
            return;
        }
        boolean film = body.mode() == QiCoatingDefinition.BodyMode.FILM;
        int frame = QiCoatingTextureShells.frame(texture);
        RenderType renderType = QiCoatingTextureShells.renderType(texture);
        poseStack.pushPose();
        model.root().translateAndRotate(poseStack);
        if (film) {
            // A whole-part reach, scaled by growth.
            QiCoatingTextureShells.submitPart(poseStack, submitNodeCollector, renderType, model.head, texture, frame, Part.HEAD, slim, body, 64.0F * growth, lightCoords);
            QiCoatingTextureShells.submitPart(poseStack, submitNodeCollector, renderType, model.body, texture, frame, Part.BODY, slim, body, 64.0F * growth, lightCoords);
        }
        if (film || !body.legsOnly()) {
            QiCoatingTextureShells.submitPart(poseStack, submitNodeCollector, renderType, model.rightArm, texture, frame, Part.RIGHT_ARM, slim, body, 64.0F * growth, lightCoords);
            QiCoatingTextureShells.submitPart(poseStack, submitNodeCollector, renderType, model.leftArm, texture, frame, Part.LEFT_ARM, slim, body, 64.0F * growth, lightCoords);
        }
        QiCoatingTextureShells.submitPart(poseStack, submitNodeCollector, renderType, model.rightLeg, texture, frame, Part.RIGHT_LEG, slim, body, 64.0F * growth, lightCoords);
        QiCoatingTextureShells.submitPart(poseStack, submitNodeCollector, renderType, model.leftLeg, texture, frame, Part.LEFT_LEG, slim, body, 64.0F * growth, lightCoords);
        poseStack.popPose();
    }

    /**
     * Applies the posed part's own transform so the cut box follows the animated limb, then draws
     * it with the body's inflate and color, no overhang, no landings and growth 1; each part is
     * its own draw submission.
     */
    private static void submitPart(
            PoseStack poseStack, SubmitNodeCollector submitNodeCollector, RenderType renderType, ModelPart posed,
            QiCoatingDefinition.Texture texture, int frame, Part part, boolean slim,
            QiCoatingDefinition.Body body, float reach, int lightCoords
    ) {
        // A hidden part hides its cover too.
        if (!posed.visible) {
            return;
        }
        poseStack.pushPose();
        posed.translateAndRotate(poseStack);
        AfterShaderPackDraws.submitCustomGeometry(
                submitNodeCollector, poseStack, renderType,
                (pose, buffer) -> QiCoatingTextureShells.draw(
                        pose, buffer, texture, frame, part, slim, body.inflate(), reach, 0.0F, body.color(), lightCoords, null, 1.0F
                )
        );
        poseStack.popPose();
    }

    /**
     * ModelPart.render needs a PoseStack, so the given pose is copied into a fresh one. The cached
     * box sits at the zero pose, so the positions it emits are its pixel coordinates divided by 16
     * and transformed by this pose, which is exactly what CutConsumer inverts. Slim areas are
     * passed only for slim models.
     */
    private static void draw(
            PoseStack.Pose pose, VertexConsumer buffer, QiCoatingDefinition.Texture texture, int frame,
            Part part, boolean slim, float inflate, float reach, float overhang, int color, int lightCoords,
            float[][] landings, float growth
    ) {
        PoseStack partPose = new PoseStack();
        partPose.last().set(pose);
        QiCoatingTextureShells.box(slim, part, inflate).render(
                partPose,
                new QiCoatingTextureShells.CutConsumer(
                        buffer, pose.pose(), part, reach, overhang, frame, texture.frames(), slim ? QiCoatingTextureShells.slimArmArea(part) : null,
                        landings, growth
                ),
                lightCoords, OverlayTexture.NO_OVERLAY, color
        );
    }

    private static int frame(QiCoatingDefinition.Texture texture) {
        // Frame index from wall-clock time: with frameMillis 100 and 4 frames, 1250 ms gives 12 %
        // 4 = frame 0 and 1350 ms gives frame 1.
        return (int)(Util.getMillis() / texture.frameMillis() % texture.frames());
    }

    static RenderType renderType(QiCoatingDefinition.Texture texture) {
        // Emissive textures use the emissive coating type and all others the translucent entity
        // type, both keyed by the texture path.
        return texture.emissive()
                ? ModRenderTypes.qiCoatingTextureEmissive(texture.path())
                : ModRenderTypes.qiCoatingEntityTranslucent(texture.path());
    }

    // Baked player part at the given inflate, posed at the origin and cached per key.
    private static ModelPart box(boolean slim, Part part, float inflate) {
        return QiCoatingTextureShells.PARTS.computeIfAbsent(
                new QiCoatingTextureShells.PartKey(slim, part, inflate),
                key -> {
                    // Bakes a full player mesh on a 64×64 texture with inflate as the cube
                    // deformation, so every cube grows by inflate pixels on each side, then keeps
                    // only the requested child.
                    ModelPart root = LayerDefinition.create(
                            PlayerModel.createMesh(new CubeDeformation(key.inflate()), key.slim()), 64, 64
                    ).bakeRoot();
                    ModelPart base = root.getChild(key.part().name);
                    // Zeroing the initial pose and resetting puts the part at the origin, so its
                    // live placement comes only from the PoseStack handed to draw.
                    base.setInitialPose(PartPose.ZERO);
                    base.resetPose();
                    // Only the base box is drawn, not the outer layer.
                    base.getChild(key.part().outerName).visible = false;
                    return base;
                }
        );
    }

    /**
     * Record equality over slim, part and inflate makes this the cache key; inflate is compared
     * exactly, so nearly equal floats bake separate parts.
     */
    private record PartKey(boolean slim, Part part, float inflate) {
    }

    /**
     * Top-left texel of each arm's region in the 64×64 skin layout; other parts get null and no UV
     * remap.
     */
    private static float[] slimArmArea(Part part) {
        return switch (part) {
            case RIGHT_ARM -> new float[]{40.0F, 16.0F};
            case LEFT_ARM -> new float[]{32.0F, 48.0F};
            default -> null;
        };
    }

    // Segment bounds mapping slim-arm texel columns onto the wide-arm layout.
    private static final float[] SLIM_ENDS = {4.0F, 7.0F, 10.0F};
    private static final float[] WIDE_ENDS = {4.0F, 8.0F, 12.0F};
    /**
     * Side row: slim faces are 4, 3, 4 and 3 texels wide against 4 each on the wide arm; the end
     * row holds two 3-texel caps against two 4-texel ones.
     */
    private static final float[] SLIM_SIDES = {0.0F, 4.0F, 7.0F, 11.0F, 14.0F};
    private static final float[] WIDE_SIDES = {0.0F, 4.0F, 8.0F, 12.0F, 16.0F};

    /**
     * Piecewise-linear map from a slim texel column to a wide one: it finds the first segment
     * whose end is at or past u and scales within it. With the end tables, u 5.5 lies in slim 4..7
     * and maps to 4 + 1.5 × 4 / 3 = 6. Values before the first bound use the first segment and
     * values past the last use the last, so they extrapolate rather than clamp; u comes back
     * unchanged only for tables shorter than two entries.
     */
    private static float widen(float u, float[] slim, float[] wide) {
        for (int i = 1; i < slim.length; i++) {
            if (u <= slim[i] || i == slim.length - 1) {
                return wide[i - 1] + (u - slim[i - 1]) * (wide[i] - wide[i - 1]) / (slim[i] - slim[i - 1]);
            }
        }
        return u;
    }

    // Cuts each quad of the part to the reach along it and re-emits it in world space.
    private static final class CutConsumer extends DelegatingVertexConsumer {
        private final Matrix4f partToWorld;
        private final Matrix4f worldToPart;
        private final Vector3f scratch = new Vector3f();
        private final float start;
        private final float direction;
        private final float reach;
        private final float overhang;
        private final int frame;
        private final int frames;
        /**
         * Per corner: part-pixel position, color, u, v, overlay, light and normal; the int
         * attributes are stored as raw float bits and unpacked in emit.
         */
        private final float[][] quad = new float[4][11];
        private final float[] along = new float[4];
        private final float[] slimArea;
        private final float[][] landings;
        private final float growth;
        /**
         * Cut corners as part-pixel x, y, z, then u and v, in the input quad's corner order.
         */
        private final float[][] out = new float[4][5];
        private int count;

        private CutConsumer(
                VertexConsumer delegate, Matrix4fc partToWorld, Part part, float reach, float overhang, int frame,
                int frames, float[] slimArea, float[][] landings, float growth
        ) {
            super(delegate);
            this.slimArea = slimArea;
            this.landings = landings;
            this.growth = growth;
            this.partToWorld = new Matrix4f(partToWorld);
            // The inverse takes incoming positions back into the part's block space; the multiply
            // by 16 in addVertex then gives model pixels.
            this.worldToPart = new Matrix4f(partToWorld).invert();
            this.start = part.start;
            // Every Part has its end above its start in model y, so direction is -1 and along
            // works out to start minus y.
            this.direction = Math.signum(part.end - part.start);
            this.reach = reach;
            this.overhang = overhang;
            this.frame = frame;
            this.frames = frames;
        }

        @Override
        public void addVertex(
                float x, float y, float z, int color, float u, float v, int overlayCoords,
                int lightCoords, float nx, float ny, float nz
        ) {
            Vector3f local = this.worldToPart.transformPosition(x, y, z, this.scratch).mul(16.0F);
            float[] vertex = this.quad[this.count];
            vertex[0] = local.x;
            vertex[1] = local.y;
            vertex[2] = local.z;
            vertex[3] = Float.intBitsToFloat(color);
            vertex[4] = u;
            vertex[5] = v;
            vertex[6] = Float.intBitsToFloat(overlayCoords);
            vertex[7] = Float.intBitsToFloat(lightCoords);
            vertex[8] = nx;
            vertex[9] = ny;
            vertex[10] = nz;
            // For an arm, a corner at y 4 gets along 10 − 4 = 6.
            this.along[this.count] = this.direction * (local.y - this.start);
            // count is reset before emitQuad so the next quad can refill the same arrays.
            if (++this.count == 4) {
                this.count = 0;
                this.emitQuad();
            }
        }

        private void emitQuad() {
            float near = Math.min(Math.min(this.along[0], this.along[1]), Math.min(this.along[2], this.along[3]));
            float far = Math.max(Math.max(this.along[0], this.along[1]), Math.max(this.along[2], this.along[3]));
            // A quad whose nearest corner is at or past the reach lies wholly beyond the cover and
            // is dropped; far caps go this way, so the cover is open at the cut.
            if (near >= this.reach) {
                return;
            }
            float middle = (near + far) * 0.5F;
            // A flat quad lying at the part's start.
            boolean startFace = far - near <= 0.01F && near <= EPSILON;
            float nearV = 0.0F;
            float farV = 0.0F;
            // Whether every corner lies in the end-cap row of the slim arm area.
            boolean endsRow = this.slimArea != null;
            for (int i = 0; endsRow && i < 4; i++) {
                // v is in 1/64 units, so times 64 gives the texel row; the end-cap row is the four
                // rows below the area's top.
                endsRow = this.quad[i][5] * WHOLE_PART <= this.slimArea[1] + 4.0F + EPSILON;
            }
            // nearV and farV take the v of a corner in the near and far half; on a side face the
            // two corners on each half share a v, while a flat cap puts every corner in the near
            // half and leaves farV at 0.
            for (int n = 0; n < 4; n++) {
                if (this.along[n] <= middle) {
                    nearV = this.quad[n][5];
                } else {
                    farV = this.quad[n][5];
                }
            }
            for (int n = 0; n < 4; n++) {
                float[] vertex = this.quad[n];
                float distance = this.along[n];
                float v = vertex[5];
                // Far corners past the reach are pulled back to it and their v interpolated by the
                // same fraction: an arm at inflate 0.5 and reach 4 has near -0.5 and far 12.5, so
                // the fraction is 4.5 / 13 and the corner lands at y 10 − 4 = 6.
                if (distance > middle && distance > this.reach) {
                    v = nearV + (farV - nearV) * (this.reach - near) / (far - near);
                    distance = this.reach;
                } else if (startFace || (distance <= middle && near <= EPSILON)) {
                    distance -= this.overhang;
                }
                float u = vertex[4];
                // On a slim arm, u becomes a texel column from the area's left edge. It is
                // remapped with the cap or side table and turned back into 1/64 units, so the
                // texture is sampled with wide-arm columns.
                if (slimArea != null) {
                    float fromEdge = u * WHOLE_PART - this.slimArea[0];
                    u = (this.slimArea[0] + (endsRow ? widen(fromEdge, SLIM_ENDS, WIDE_ENDS) : widen(fromEdge, SLIM_SIDES, WIDE_SIDES))) / WHOLE_PART;
                }
                float[] corner = this.out[n];
                corner[0] = vertex[0];
                corner[1] = this.start + this.direction * distance;
                corner[2] = vertex[2];
                corner[3] = u;
                corner[4] = v;
            }
            // Without landings each cut quad goes out whole.
            if (this.landings == null) {
                for (int n = 0; n < 4; n++) {
                    emit(this.out[n][0], this.out[n][1], this.out[n][2], this.out[n][3], this.out[n][4]);
                }
                return;
            }
            // PATCHES: split the quad into a per-pixel grid and emit only the revealed cells.
            int cellsS = Math.max(1, Math.round((Math.abs(this.out[1][3] - this.out[0][3]) + Math.abs(this.out[1][4] - this.out[0][4])) * WHOLE_PART));
            int cellsT = Math.max(1, Math.round((Math.abs(this.out[3][3] - this.out[0][3]) + Math.abs(this.out[3][4] - this.out[0][4])) * WHOLE_PART));
            float[] centre = new float[5];
            for (int cellS = 0; cellS < cellsS; cellS++) {
                for (int cellT = 0; cellT < cellsT; cellT++) {
                    float s0 = (float) cellS / cellsS;
                    float s1 = (float)(cellS + 1) / cellsS;
                    float t0 = (float) cellT / cellsT;
                    float t1 = (float)(cellT + 1) / cellsT;
                    // Each cell is tested at its centre in part pixels with a position-based
                    // jitter; a revealed cell is emitted as four corners interpolated across the
                    // cut quad.
                    lerp((s0 + s1) * 0.5F, (t0 + t1) * 0.5F, centre);
                    if (!QiCoatingGather.revealed(this.landings, this.growth, centre[0], centre[1], centre[2], QiCoatingGather.pixelJitter(centre[0], centre[1], centre[2]))) {
                        continue;
                    }
                    emitAt(s0, t0, centre);
                    emitAt(s1, t0, centre);
                    emitAt(s1, t1, centre);
                    emitAt(s0, t1, centre);
                }
            }
        }

        /**
         * Bilinear interpolation over the cut corners: s runs along 0→1 and 3→2, t from the first
         * of those edges to the second.
         */
        private void lerp(float s, float t, float[] result) {
            for (int k = 0; k < 5; k++) {
                float near = this.out[0][k] + (this.out[1][k] - this.out[0][k]) * s;
                float far = this.out[3][k] + (this.out[2][k] - this.out[3][k]) * s;
                result[k] = near + (far - near) * t;
            }
        }

        private void emitAt(float s, float t, float[] scratchCorner) {
            lerp(s, t, scratchCorner);
            emit(scratchCorner[0], scratchCorner[1], scratchCorner[2], scratchCorner[3], scratchCorner[4]);
        }

        /**
         * Converts part pixels back through partToWorld and takes color, overlay, light and normal
         * from the quad's first corner. It maps v into the current frame of a vertically stacked
         * strip: with 4 frames, v 0.5 in frame 2 becomes (0.5 + 2) / 4 = 0.625.
         */
        private void emit(float x, float y, float z, float u, float v) {
            float[] vertex = this.quad[0];
            Vector3f world = partToWorld.transformPosition(x / 16.0F, y / 16.0F, z / 16.0F, scratch);
            this.delegate.addVertex(
                    world.x, world.y, world.z, Float.floatToRawIntBits(vertex[3]), u, (v + frame) / frames,
                    Float.floatToRawIntBits(vertex[6]), Float.floatToRawIntBits(vertex[7]), vertex[8], vertex[9],
                    vertex[10]
            );
        }
    }
}
