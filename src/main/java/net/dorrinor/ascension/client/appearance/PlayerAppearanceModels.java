/*
 * Loads player appearance definitions from JSON under player_appearances/ and caches one result
 * per id, so each file is parsed only once per resource manager. Both the reload listener and get
 * clear the cache when the manager changes, and the cache is then refilled lazily. load sends a
 * "geckolib" renderer to loadGecko, which records model and animation ids with per-anchor
 * transforms. Otherwise it bakes each part's cubes into a ModelPart. vector parses the
 * three-number arrays that both paths use. Any failure is logged, and the id then resolves to
 * null.
 */
package net.dorrinor.ascension.client.appearance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.dorrinor.ascension.AscensionCraft;

import org.jspecify.annotations.Nullable;

@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class PlayerAppearanceModels {
    /**
     * Misses are stored as Optional.empty because HashMap.computeIfAbsent records nothing when the
     * mapping returns null, so a missing or broken file would otherwise be re-read on every get.
     */
    private static final Map<Identifier, Optional<Appearance>> MODELS = new HashMap<>();
    /**
     * This is the manager the cached entries were built from, and get compares it by identity.
     */
    private static ResourceManager cachedManager;

    private PlayerAppearanceModels() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddClientReloadListenersEvent event) {
        // The listener runs on each client resource reload. It drops every cached appearance,
        // calls PlayerAppearanceGeoRenderer.clear in step, and records the new manager so get sees
        // no change for it.
        event.addListener(AscensionCraft.prefix("player_appearances"), (ResourceManagerReloadListener) manager -> {
            MODELS.clear();
            PlayerAppearanceGeoRenderer.clear();
            cachedManager = manager;
        });
    }

    public static @Nullable Appearance get(Identifier id) {
        ResourceManager manager = Minecraft.getInstance().getResourceManager();
        // On the first call cachedManager is null, so the (empty) cache is cleared and the current
        // manager recorded. Any later swap of the manager instance discards all entries.
        if (manager != cachedManager) {
            MODELS.clear();
            PlayerAppearanceGeoRenderer.clear();
            cachedManager = manager;
        }
        // A missing or invalid appearance yields null, and that null stays cached as empty until
        // the next clear.
        return MODELS.computeIfAbsent(id, key -> Optional.ofNullable(load(manager, key))).orElse(null);
    }

    private static @Nullable Appearance load(ResourceManager manager, Identifier id) {
        // For example, id ascension:wings maps to ascension:player_appearances/wings.json.
        Identifier path = Identifier.fromNamespaceAndPath(id.getNamespace(), "player_appearances/" + id.getPath() + ".json");
        try {
            Optional<Resource> resource = manager.getResource(path);
            if (resource.isEmpty()) {
                AscensionCraft.LOGGER.warn("Missing player appearance model {}", path);
                return null;
            }
            try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // texture is required for both renderers. If it is absent, root.get returns null
                // and getAsString throws, which the outer catch turns into null.
                Identifier texture = Identifier.parse(root.get("texture").getAsString());
                // "geckolib" goes to loadGecko, and an absent or "cuboids" renderer falls through
                // to the cuboid path. Any other value fails at the next check.
                if (root.has("renderer") && root.get("renderer").getAsString().equals("geckolib")) {
                    return loadGecko(root, texture);
                }
                if (root.has("renderer") && !root.get("renderer").getAsString().equals("cuboids")) {
                    throw new IllegalArgumentException("Unknown appearance renderer " + root.get("renderer").getAsString());
                }
                JsonArray dimensions = root.getAsJsonArray("texture_size");
                // When texture_size is absent the size defaults to 64x64. If present it needs at
                // least two entries, and each must lie in 1..1024.
                int width = dimensions == null ? 64 : dimensions.get(0).getAsInt();
                int height = dimensions == null ? 64 : dimensions.get(1).getAsInt();
                if (width < 1 || height < 1 || width > 1024 || height > 1024) throw new IllegalArgumentException("Invalid texture dimensions");
                JsonArray parts = root.getAsJsonArray("parts");
                if (parts == null || parts.size() == 0 || parts.size() > 48) throw new IllegalArgumentException("Expected 1 to 48 model parts");
                List<Attachment> attachments = new ArrayList<>();
                for (JsonElement entry : parts) {
                    JsonObject part = entry.getAsJsonObject();
                    String anchor = part.get("anchor").getAsString();
                    // Both loaders accept only these six anchor names, and each is stored as
                    // given.
                    if (!List.of("head", "body", "left_arm", "right_arm", "left_leg", "right_leg").contains(anchor)) {
                        throw new IllegalArgumentException("Unknown model anchor " + anchor);
                    }

                    // offset and rotation default to fresh zero vectors when the key is absent.
                    // When present they must pass vector's checks.
                    float[] offset = vector(part, "offset", new float[] { 0.0F, 0.0F, 0.0F });
                    float[] rotation = vector(part, "rotation", new float[] { 0.0F, 0.0F, 0.0F });
                    // Without sway the part gets axis y, 0 degrees and speed 0. With sway, axis,
                    // degrees and speed are all required, since a missing key throws and is caught
                    // below.
                    JsonObject sway = part.has("sway") ? part.getAsJsonObject("sway") : null;
                    String axis = sway == null ? "y" : sway.get("axis").getAsString();
                    float degrees = sway == null ? 0.0F : sway.get("degrees").getAsFloat();
                    float speed = sway == null ? 0.0F : sway.get("speed").getAsFloat();
                    if (!List.of("x", "y", "z").contains(axis)) throw new IllegalArgumentException("Unknown sway axis " + axis);
                    JsonArray cubes = part.getAsJsonArray("cubes");
                    if (cubes == null || cubes.size() == 0 || cubes.size() > 64) throw new IllegalArgumentException("Expected 1 to 64 cubes per part");
                    CubeListBuilder builder = CubeListBuilder.create();
                    for (JsonElement cubeEntry : cubes) {
                        JsonObject cube = cubeEntry.getAsJsonObject();
                        // A null fallback makes origin and size mandatory, and vector throws if
                        // either is absent.
                        float[] origin = vector(cube, "origin", null);
                        float[] size = vector(cube, "size", null);
                        JsonArray uv = cube.getAsJsonArray("uv");
                        // Every size component must be positive. uv must hold exactly two
                        // integers, which become the texture offset of the box.
                        if (size[0] <= 0.0F || size[1] <= 0.0F || size[2] <= 0.0F || uv == null || uv.size() != 2) {
                            throw new IllegalArgumentException("Invalid cube dimensions or UV");
                        }
                        builder.texOffs(uv.get(0).getAsInt(), uv.get(1).getAsInt())
                                .addBox(origin[0], origin[1], origin[2], size[0], size[1], size[2]);
                    }
                    MeshDefinition mesh = new MeshDefinition();
                    // Each part gets its own one-child mesh at zero pose, baked with the file's
                    // texture size so UVs are scaled to width by height. The part's placement
                    // lives only in the Attachment's offset and rotation.
                    mesh.getRoot().addOrReplaceChild("geometry", builder, PartPose.ZERO);
                    ModelPart geometry = LayerDefinition.create(mesh, width, height).bakeRoot().getChild("geometry");
                    attachments.add(new Attachment(anchor, offset, rotation, axis, degrees, speed, geometry));
                }
                // Each load path fills exactly one of the two lists, so a cuboid appearance has an
                // empty geckoParts.
                return new Appearance(texture, List.copyOf(attachments), List.of());
            }
        } catch (Exception exception) {
            AscensionCraft.LOGGER.warn("Unable to load player appearance model {}", path, exception);
            return null;
        }
    }

    private static Appearance loadGecko(JsonObject root, Identifier texture) {
        Identifier model = Identifier.parse(root.get("model").getAsString());
        // animation defaults to the model id. idle and walk default to "" when animations or the
        // key is absent.
        Identifier animation = root.has("animation") ? Identifier.parse(root.get("animation").getAsString()) : model;
        JsonObject animations = root.has("animations") ? root.getAsJsonObject("animations") : null;
        String idle = animations != null && animations.has("idle") ? animations.get("idle").getAsString() : "";
        String walk = animations != null && animations.has("walk") ? animations.get("walk").getAsString() : "";
        JsonArray parts = root.getAsJsonArray("parts");
        // This uses the same 1 to 48 limit and anchor set as the cuboid path.
        if (parts == null || parts.size() == 0 || parts.size() > 48) throw new IllegalArgumentException("Expected 1 to 48 GeckoLib attachments");
        List<GeoAttachment> attachments = new ArrayList<>();
        for (JsonElement entry : parts) {
            JsonObject part = entry.getAsJsonObject();
            String anchor = part.get("anchor").getAsString();
            if (!List.of("head", "body", "left_arm", "right_arm", "left_leg", "right_leg").contains(anchor))
                throw new IllegalArgumentException("Unknown model anchor " + anchor);
            float[] offset = vector(part, "offset", new float[] { 0.0F, 0.0F, 0.0F });
            float[] rotation = vector(part, "rotation", new float[] { 0.0F, 0.0F, 0.0F });
            // scale defaults to 1 and must be finite and within (0, 16].
            float scale = part.has("scale") ? part.get("scale").getAsFloat() : 1.0F;
            if (!Float.isFinite(scale) || scale <= 0.0F || scale > 16.0F) throw new IllegalArgumentException("Invalid GeckoLib attachment scale");
            // Every attachment shares the file-level model, animation, idle and walk values, and
            // only the anchor, offset, rotation and scale differ.
            attachments.add(new GeoAttachment(anchor, offset, rotation, scale, model, animation, idle, walk));
        }
        return new Appearance(texture, List.of(), List.copyOf(attachments));
    }

    /**
     * The value must be a JSON array of exactly three finite numbers, each with magnitude at most
     * 1024. For example, [0, 24.5, -2] gives {0, 24.5, -2}, while [0, 2000, 0] throws. A non-array
     * value makes getAsJsonArray throw.
     */
    private static float[] vector(JsonObject object, String key, float[] fallback) {
        // The else binds to the inner if. An absent key returns the fallback or throws when there
        // is none, and a present key falls through to parsing.
        if (!object.has(key)) if (fallback != null) return fallback;
            else throw new IllegalArgumentException("Missing vector " + key);
        JsonArray value = object.getAsJsonArray(key);
        if (value == null || value.size() != 3) throw new IllegalArgumentException("Expected three values in " + key);
        float[] result = new float[3];
        for (int i = 0; i < 3; i++) {
            result[i] = value.get(i).getAsFloat();
            if (!Float.isFinite(result[i]) || Math.abs(result[i]) > 1024.0F) throw new IllegalArgumentException("Invalid value in " + key);
        }
        return result;
    }

    /**
     * texture applies to both kinds of part, and only one of parts or geckoParts is non-empty.
     */
    public record Appearance(Identifier texture, List<Attachment> parts, List<GeoAttachment> geckoParts) {
    }

    public record GeoAttachment(String anchor, float[] offset, float[] rotation, float scale,
            Identifier model, Identifier animation, String idle, String walk) {
    }

    /**
     * geometry is the baked "geometry" child with zero pose. The sway values are taken from the
     * JSON unscaled.
     */
    public record Attachment(String anchor, float[] offset, float[] rotation, String swayAxis, float swayDegrees, float swaySpeed, ModelPart geometry) {
    }
}
