package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingDefinition;
import net.dorrinor.ascension.client.renderer.layer.QiCoatingGather;
import net.dorrinor.ascension.client.renderer.layer.QiCoatingLayer;
import net.dorrinor.ascension.client.visual.QiCoatingClientState;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingService;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws a held or thrown sword coated in qi.
 *
 * {@link #begin} or {@link #beginThrown} arms the renderer for an item pass and
 * {@link #end} disarms it; while it is armed, {@link #submit} draws the item's
 * quads itself through the sword qi render type.
 *
 * Where a painted mask exists for a texture, only its coated texels get the
 * coated colour; the quads are then split into one cell per texel.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class SwordQiRenderer {

	private static final int ECHO_COUNT = 2;
	private static final long ECHO_STEP_MILLIS = 90;
	private static final float ECHO_SPREAD = 0.06F;
	/**
	 * Only the alpha, 0x80, is used, as the vertex alpha of each echo.
	 */
	private static final int ECHO_TINT = 0x80B98CFF;

	/** What one texel of a painted mask marks. */
	private static final byte MASK_PLAIN = 1;
	private static final byte MASK_COATED = 2;

	private static final int COATED_COLOR = 0xFFFFFFFF;
	private static final int PLAIN_COLOR = 0xFF00FFFF;

	/** Pattern pixels per item pixel. */
	private static final float PATTERN_PRECISION = 64.0F;

	/** Lists, per shared mask name, the textures that use that mask. */
	private static final Identifier SHARED_MASKS = AscensionCraft.prefix("sword_qi_masks.json");

	/**
	 * Painted masks per sprite, weak-keyed and cleared on resource reload.
	 *
	 * A sprite with no mask maps to an empty array rather than being absent, so the
	 * lookup is made only once either way.
	 */
	private static final Map<TextureAtlasSprite, byte[]> PAINTED_MASKS = new java.util.WeakHashMap<>();
	/**
	 * paintedMask compares against this by identity, so a sprite without a mask must map to this
	 * very array.
	 */
	private static final byte[] NO_MASK = new byte[0];

	/** Textures mapped to the shared mask they use; read lazily and cleared on reload. */
	private static Map<Identifier, String> sharedMasks;

	/**
	 * MapMaker's weak keys compare by identity. Cells depend on the painted masks, so they are
	 * cleared together with them on reload.
	 */
	private static final Map<BakedQuad, QuadCells> CELLS = new com.google.common.collect.MapMaker().weakKeys().makeMap();

	/** What a cell stores per corner: position, uv, pattern pixel. */
	private static final int CORNER_FLOATS = 7;

	private static QiCoating current;
	private static QiCoatingLooks.SwordLook currentLook;
	private static QiCoatingLooks.SwordLook currentQuietLook;
	private static int currentEntityId;
	private static float currentFreeze;
	private static int currentImpact = 0xFF00;
	/** The coating's gather, or {@code null} where it does not grow in. */
	private static QiCoatingDefinition.Gather currentGather;

	private SwordQiRenderer() {
	}

	/**
	 * Arms the render for this item pass with the external coating of the entity
	 * {@code entityId}. Nothing is armed unless that coating has sword qi and coats
	 * this item, or when the entity is not in the client's level.
	 */
	public static void begin(int entityId, ItemStack look) {
		Minecraft minecraft = Minecraft.getInstance();
		Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(entityId);
		QiCoating coat = entity == null ? null : QiCoatingClientState.get(entity.getUUID(), QiCoatingChannel.EXTERNAL);

		start(entityId, entity, look, coat, false);
	}

	/**
	 * The same, for a thrown item carrying the given coating. A thrown item is drawn
	 * fully grown, without a gather.
	 */
	public static void beginThrown(int entityId, ItemStack look, QiCoating coat) {
		Minecraft minecraft = Minecraft.getInstance();
		Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(entityId);

		start(entityId, entity, look, entity == null ? null : coat, true);
	}

	private static void start(int entityId, Entity entity, ItemStack look, QiCoating coat, boolean whole) {
		Minecraft minecraft = Minecraft.getInstance();
		currentLook = coat == null || !coat.swordQi() || !QiCoatingService.coatsWeapon(look) ? null
				: coat.definition().sword().map(sword -> QiCoatingLooks.sword(sword.look())).orElse(null);
		// current is set only when a look was found, so submit's null check on either one covers
		// both.
		current = currentLook == null ? null : coat;
		currentQuietLook = current == null ? null
				: coat.definition().sword().flatMap(QiCoatingDefinition.Sword::quietLook)
						.map(QiCoatingLooks::sword).orElse(null);
		currentEntityId = entityId;
		// A thrown item appears fully grown.
		currentFreeze = current == null || !current.grows() || whole ? 1.0F
				: QiCoatingClientState.growth(entity.getUUID(), current);
		// This is the impact data when the coating does not react. Foliage looks overwrite it
		// below, so that step must stay after this one.
		currentImpact = current == null || !current.reacts() ? 0xFF00
				: QiCoatingLayer.latestImpactData(current, entityId);

		// Foliage looks carry the packed foliage tint in place of the impact data.
		if (currentLook != null && currentLook.foliage()) {
			currentImpact = packFoliage(
					QiCoatingLayer.foliageTint(current, entityId, LevelRenderer.getLightCoords(
							minecraft.level, BlockPos.containing(entity.getEyePosition()))));
		}

		// Only a growing coating gathers, and a thrown item never does.
		currentGather = current == null || !current.grows() || whole
				? null : current.definition().gather().orElse(null);
	}

	/**
	 * Entity id, freeze and impact are left as they are. start rewrites all of them before the
	 * next pass.
	 */
	public static void end() {
		current = null;
		currentLook = null;
		currentQuietLook = null;
		currentGather = null;
	}

	/**
	 * Intercepts a baked model's quads. Returns {@code true} when the normal
	 * submission should go ahead, {@code false} when this class drew them itself.
	 */
	public static boolean submit(SubmitNodeCollector collector, PoseStack poses, List<BakedQuad> quads) {
		QiCoating coat = current;
		QiCoatingLooks.SwordLook look = currentLook;
		if (coat == null || look == null || quads.isEmpty()) {
			return true;
		}

		// Copied, as the quads are drawn later in a deferred submission.
		List<BakedQuad> copy = List.copyOf(quads);
		QiCoatingDefinition.Gather gather = currentGather;
		float growth = currentFreeze;

		// An echoing coating draws a few translucent copies of the look, jittered
		// per time step, then the quiet look if there is one. While it is not
		// echoing, only the quiet look is drawn.
		if (coat.echoes()) {
			QiCoatingLooks.SwordLook quietLook = currentQuietLook;
			if (!QiCoatingLayer.echoing(coat, currentEntityId)) {
				// Out of an echo and without a quiet look, the item is drawn normally.
				if (quietLook == null) {
					return true;
				}
				submitMasked(collector, poses, copy, quietLook, 0xFF, null, null, 1.0F);
				return false;
			}

			long frame = Util.getMillis() / ECHO_STEP_MILLIS;
			for (int echo = 0; echo < ECHO_COUNT; echo++) {
				// The seed changes once per 90 ms step and differs per echo and per entity, so
				// each echo holds still for a step and then jumps. Each offset falls in [-0.06,
				// 0.06) on every axis.
				RandomSource jitter = RandomSource.create(frame * 31 + echo * 7L + currentEntityId);
				float x = (jitter.nextFloat() - 0.5F) * 2 * ECHO_SPREAD;
				float y = (jitter.nextFloat() - 0.5F) * 2 * ECHO_SPREAD;
				float z = (jitter.nextFloat() - 0.5F) * 2 * ECHO_SPREAD;

				// Push and pop keep each echo's offset from adding to the next one and from
				// reaching the normal draw.
				poses.pushPose();
				poses.translate(x, y, z);
				submitMasked(collector, poses, copy, look, ARGB.alpha(ECHO_TINT), null, null, 1.0F);
				poses.popPose();
			}

			// With no quiet look, returning true lets the normal item draw along with the echoes.
			if (quietLook == null) {
				return true;
			}
			submitMasked(collector, poses, copy, quietLook, 0xFF, null, null, 1.0F);
			return false;
		}

		// Where the gather lands on this model's coated pixels, while it still grows.
		float[][] landings = gather != null && growth < 1 ? QiCoatingGather.itemLandings(gather, coatedPixels(copy))
				: null;

		// landings is null once growth reaches 1, which turns off both the specks and the patchy
		// reveal.
		submitMasked(collector, poses, copy, look, 0xFF, gather, landings, growth);
		submitSpecks(collector, poses, copy, gather, landings, growth);

		return false;
	}

	/** Draws the gather's specks around the model's centre, in item pixels. */
	private static void submitSpecks(SubmitNodeCollector collector, PoseStack poses, List<BakedQuad> quads,
									 QiCoatingDefinition.Gather gather, float[][] landings, float growth) {
		if (landings == null) {
			return;
		}

		float[] bounds = modelBounds(quads);
		// (min + max) * 8 is the midpoint in item pixels. Example: x running from 0 to 1 gives a
		// centre of 8.
		QiCoatingGather.submitItemSpecks(poses, collector, gather, landings,
				(bounds[0] + bounds[2]) * 8, (bounds[1] + bounds[3]) * 8, growth);
	}

	/** Centres, in item pixels, of the coated cells of every quad split into more than one cell. */
	private static List<float[]> coatedPixels(List<BakedQuad> quads) {
		List<float[]> out = new ArrayList<>();
		for (BakedQuad quad : quads) {
			QuadCells cells = cells(quad);
			// Single-cell quads are left out, so only split quads give landing spots.
			if (cells.single()) {
				continue;
			}
			for (Cell cell : cells.cells()) {
				if (cell.coated()) {
					out.add(new float[]{cell.midX() * 16, cell.midY() * 16, cell.midZ() * 16});
				}
			}
		}

		return out;
	}

	/**
	 * Draws the quads through the sword qi render type of the look's style.
	 *
	 * <p>{@code alphaMask} is the alpha of every vertex colour: {@code 0xFF} for the
	 * look itself and less for an echo.
	 */
	private static void submitMasked(SubmitNodeCollector collector, PoseStack poses, List<BakedQuad> quads,
									 QiCoatingLooks.SwordLook look, int alphaMask, QiCoatingDefinition.Gather gather,
									 float[][] landings, float growth) {
		int style = look.style();
		// Every quad is drawn with the first quad's atlas. submit has already returned on an empty
		// list.
		Identifier atlas = quads.getFirst().materialInfo().sprite().atlasLocation();
		boolean frosting = look.data() == QiCoatingLooks.SwordData.SPREAD;
		boolean breathing = look.data() == QiCoatingLooks.SwordData.GALE;
		boolean reveal = gather != null && gather.style() == QiCoatingDefinition.GatherStyle.FADE
				&& look.data() == QiCoatingLooks.SwordData.PLAIN;
		boolean appearing = landings != null && gather != null
				&& gather.style() == QiCoatingDefinition.GatherStyle.PATCHES && !frosting;
		// Red marks a coated cell, since plain has red 0, and frostColor and galeColor test red
		// against 128. Red holds the fade only under reveal, which needs PLAIN data, so those
		// tests never see a fade value. At a fade of 0.5, red is 128 and the colour is 0xFF80FFFF.
		int coated = alphaMask << 24 | (reveal
				? (Math.round(QiCoatingGather.fadeAmount(growth) * 255) << 16) | 0xFFFF
				: 0xFFFFFF);
		int plain = alphaMask << 24 | 0xFFFF;
		// These are read into locals before the deferred draw, so the next start cannot change
		// this pass's values.
		float freeze = currentFreeze;
		int impact = currentImpact;
		float[] bounds = modelBounds(quads);

		AfterShaderPackDraws.submitCustomGeometry(collector, poses, ModRenderTypes.swordQi(style, atlas),
				(pose, consumer) -> {
					for (BakedQuad quad : quads) {
						TextureAtlasSprite sprite = quad.materialInfo().sprite();
						byte[] mask = paintedMask(sprite);

						// No mask and no patchy gather: the quad is drawn whole, as coated.
						if (mask == null && !appearing) {
							for (int vertex = 0; vertex < 4; vertex++) {
								Vector3fc position = quad.position(vertex);
								long packedUv = quad.packedUV(vertex);
								float along = along(bounds, position.x(), position.y());
								var uv = consumer.addVertex(pose, position.x(), position.y(), position.z())
										.setUv(UVPair.unpackU(packedUv), UVPair.unpackV(packedUv))
										.setColor(frosting ? frostColor(coated, freeze, along, impact)
												: breathing ? galeColor(coated, along, across(bounds, position.x(), position.y())) : coated);
								// UV2, the light slot, carries the pattern pixel here rather than
								// light. emitCell does the same for cells.
								setPatternPixel(uv, quad, position);
							}
							continue;
						}

						// A quad without a mask reaches here only under a patchy gather, and all
						// its cells count as coated.
						for (Cell cell : cells(quad).cells()) {
							boolean painted = cell.coated();
							// Under a patchy gather, a coated cell shows only once the
							// gather has reached it.
							if (painted && appearing) {
								// The reveal is tested in item pixels, the same unit as the
								// landings.
								float x = cell.midX() * 16, y = cell.midY() * 16, z = cell.midZ() * 16;
								painted = QiCoatingGather.revealed(landings, growth, x, y, z,
										QiCoatingGather.pixelJitter(x, y, z));
							}
							int base = painted ? coated : plain;
							int tint = frosting || breathing
									? (frosting ? frostColor(base, freeze,
											along(bounds, cell.midX(), cell.midY()), impact)
											: galeColor(base, along(bounds, cell.midX(), cell.midY()),
											across(bounds, cell.midX(), cell.midY())))
									: base;
							emitCell(pose, consumer, cell, tint);
						}
					}
				});
	}

	/** A quad split into cells; {@code single} when it is one cell or less. */
	private record QuadCells(boolean single, Cell[] cells) {
	}

	/**
	 * One cell: whether its texel is coated, its centre, and its four corners,
	 * {@link #CORNER_FLOATS} floats each.
	 */
	private record Cell(boolean coated, float midX, float midY, float midZ, float[] corners) {
	}

	/** How finely a quad must be split to tile its share of the texture's pixels. */
	private static int pixelSpan(TextureAtlasSprite sprite, Vector3f u, Vector3f v) {
		// u and v hold texture uv in y and z, as quadPoint writes them. The edge's uv span divided
		// by the sprite's span, times the texture size, counts the texels it crosses. Example: an
		// edge covering half the u span of a 16-wide texture gives 8. Both axes are measured
		// because a rotated uv can run an edge along either one.
		float width = Math.abs(v.y - u.y) / (sprite.getU1() - sprite.getU0()) * sprite.contents().width();
		float height = Math.abs(v.z - u.z) / (sprite.getV1() - sprite.getV0()) * sprite.contents().height();
		return Math.max(1, Math.round(Math.max(width, height)));
	}

	private static QuadCells cells(BakedQuad quad) {
		return CELLS.computeIfAbsent(quad, SwordQiRenderer::splitQuad);
	}

	private static QuadCells splitQuad(BakedQuad quad) {
		TextureAtlasSprite sprite = quad.materialInfo().sprite();
		byte[] painted = paintedMask(sprite);
		int tw = sprite.contents().width();

		Vector3f origin = quadPoint(quad, 0, 0, new Vector3f());
		int cellsU = pixelSpan(sprite, origin, quadPoint(quad, 1, 0, new Vector3f()));
		int cellsV = pixelSpan(sprite, origin, quadPoint(quad, 0, 1, new Vector3f()));

		// pixelSpan is at least 1, so single means exactly one cell.
		boolean single = cellsU * cellsV <= 1;
		List<Cell> out = new ArrayList<>();

		for (int iu = 0; iu < cellsU; iu++) {
			for (int iv = 0; iv < cellsV; iv++) {
				float u0 = iu / (float) cellsU;
				float u1 = (iu + 1) / (float) cellsU;
				float v0 = iv / (float) cellsV;
				float v1 = (iv + 1) / (float) cellsV;

				// A cell whose centre texel is nearly transparent is skipped, unless
				// the quad is a single cell.
				Vector3f centre = quadPoint(quad, (u0 + u1) * 0.5F, (v0 + v1) * 0.5F, new Vector3f());
				// pixelIndex clamps into the texture, and masks are checked to match its size, so
				// the index is valid for both getPixelRGBA and painted.
				int pixel = pixelIndex(sprite, centre.y, centre.z);
				// Only frame 0 of the sprite is sampled, and 26 of 255 is about a tenth opaque. A
				// single-cell quad is always kept, so it never vanishes. A split quad can end with
				// no cells and draw nothing.
				if (!single && ARGB.alpha(sprite.getPixelRGBA(0, pixel % tw, pixel / tw)) < 26) {
					continue;
				}

				Vector3f middle = quadPosition(quad, (u0 + u1) * 0.5F, (v0 + v1) * 0.5F);
				float[] corners = new float[4 * CORNER_FLOATS];
				// Corners follow the quad's own order, with 0 and 1 at b = 0 and 3 and 2 at b = 1,
				// so cells keep the quad's winding.
				corner(quad, u0, v0, corners, 0);
				corner(quad, u1, v0, corners, 1);
				corner(quad, u1, v1, corners, 2);
				corner(quad, u0, v1, corners, 3);

				// Without a mask every cell counts as coated.
				out.add(new Cell(painted == null || painted[pixel] == MASK_COATED,
						middle.x, middle.y, middle.z, corners));
			}
		}

		return new QuadCells(single, out.toArray(Cell[]::new));
	}

	private static void corner(BakedQuad quad, float u, float v, float[] out, int i) {
		Vector3f position = quadPosition(quad, u, v);
		Vector3f packed = quadPoint(quad, u, v, new Vector3f());
		int[] pixel = patternPixel(quad, position);
		int at = i * CORNER_FLOATS;

		out[at] = position.x;
		out[at + 1] = position.y;
		out[at + 2] = position.z;
		out[at + 3] = packed.y;
		out[at + 4] = packed.z;
		out[at + 5] = pixel[0];
		out[at + 6] = pixel[1];
	}

	private static void emitCell(PoseStack.Pose pose, VertexConsumer consumer, Cell cell, int color) {
		float[] corners = cell.corners();
		for (int at = 0; at < corners.length; at += CORNER_FLOATS) {
			// Pattern pixels are stored as floats in the corner array and cast back to int for
			// UV2.
			consumer.addVertex(pose, corners[at], corners[at + 1], corners[at + 2])
					.setUv(corners[at + 3], corners[at + 4])
					.setColor(color)
					.setUv2((int) corners[at + 5], (int) corners[at + 6]);
		}
	}

	private static byte[] paintedMask(TextureAtlasSprite sprite) {
		byte[] mask = PAINTED_MASKS.computeIfAbsent(sprite, SwordQiRenderer::loadPaintedMask);
		return mask == NO_MASK ? null : mask;
	}

	/**
	 * Reads the painted mask for a sprite's texture, one byte per texel, from
	 * {@code textures/sword_qi_mask/<namespace>/<path>.png}, or else from the shared
	 * mask listed for the texture.
	 *
	 * <p>Returns {@link #NO_MASK} when there is no mask, when its size differs from
	 * the texture's, or when it cannot be read.
	 */
	private static byte[] loadPaintedMask(TextureAtlasSprite sprite) {
		Identifier texture = sprite.contents().name();
		Identifier mask = AscensionCraft.prefix("textures/sword_qi_mask/"
				+ texture.getNamespace() + "/" + texture.getPath() + ".png");

		Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(mask);
		if (res.isEmpty()) {
			String member = sharedMaskName(texture);
			if (member == null) {
				return NO_MASK;
			}
			mask = AscensionCraft.prefix("textures/sword_qi_mask/" + member + ".png");
			res = Minecraft.getInstance().getResourceManager().getResource(mask);
		}
		if (res.isEmpty()) {
			return NO_MASK;
		}

		int w = sprite.contents().width();
		int h = sprite.contents().height();

		try (InputStream stream = res.get().open(); NativeImage image = NativeImage.read(stream)) {
			if (image.getWidth() != w || image.getHeight() != h) {
				AscensionCraft.LOGGER.warn("Sword qi mask {} is {}x{}, but its texture is {}x{}; ignoring it",
						mask, image.getWidth(), image.getHeight(), w, h);
				return NO_MASK;
			}

			byte[] coated = new byte[w * h];

			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int pixel = image.getPixel(x, y);
					// A texel is coated where the mask is opaque and near-white.
					boolean bright = ARGB.alpha(pixel) >= 128
							&& Math.min(ARGB.red(pixel), Math.min(ARGB.green(pixel), ARGB.blue(pixel))) >= 128;
					// Row-major, the same layout pixelIndex gives. Example: (200, 200, 100) at
					// full alpha is plain, since blue is under 128.
					coated[y * w + x] = bright ? MASK_COATED : MASK_PLAIN;
				}
			}

			return coated;
		} catch (IOException e) {
			AscensionCraft.LOGGER.warn("Could not read sword qi mask {}", mask, e);
			return NO_MASK;
		}
	}

	/**
	 * The shared mask listed for {@code texture}, or {@code null}. The list is read
	 * once and cached until the reload listener clears it.
	 */
	private static String sharedMaskName(Identifier texture) {
		// An empty map from a missing or broken file is cached too, so the file is not retried
		// until reload.
		if (sharedMasks == null) {
			sharedMasks = readSharedMasks();
		}

		return sharedMasks.get(texture);
	}

	private static Map<Identifier, String> readSharedMasks() {
		Map<Identifier, String> assigned = new java.util.HashMap<>();
		Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(SHARED_MASKS);
		if (resource.isEmpty()) {
			return assigned;
		}

		try (java.io.Reader reader = resource.get().openAsReader()) {
			com.google.gson.JsonObject masks = com.google.gson.JsonParser.parseReader(reader)
					.getAsJsonObject().getAsJsonObject("masks");

			// Expected shape: an object "masks" mapping each mask name to an array of texture
			// identifiers.
			for (var mask : masks.entrySet()) {
				for (com.google.gson.JsonElement texture : mask.getValue().getAsJsonArray()) {
					// A texture listed twice keeps its first mask, in file order.
					assigned.putIfAbsent(Identifier.parse(texture.getAsString()), mask.getKey());
				}
			}
		} catch (IOException | RuntimeException e) {
			// Entries read before a parse error are kept.
			AscensionCraft.LOGGER.warn("Could not read {}", SHARED_MASKS, e);
		}
		return assigned;
	}

	@SubscribeEvent
	public static void onAddReloadListeners(AddClientReloadListenersEvent event) {
		// The painted masks, the cells built from them and the shared mask list all
		// come from resources, so they are dropped together on reload.
		event.addListener(AscensionCraft.prefix("sword_qi_masks"), (ResourceManagerReloadListener) manager -> {
			PAINTED_MASKS.clear();
			CELLS.clear();
			sharedMasks = null;
		});
	}

	/**
	 * The texture uv at bilinear quad coordinates ({@code a}, {@code b}), written to
	 * {@code out}'s y and z.
	 */
	private static Vector3f quadPoint(BakedQuad quad, float a, float b, Vector3f out) {
		long first = quad.packedUV(0);
		long second = quad.packedUV(1);
		long third = quad.packedUV(2);
		long fourth = quad.packedUV(3);

		// (a, b) = (0, 0) is vertex 0's uv, (1, 0) is vertex 1, (1, 1) is vertex 2 and (0, 1) is
		// vertex 3. The x of out is 0.
		float u = Mth.lerp(b, Mth.lerp(a, UVPair.unpackU(first), UVPair.unpackU(second)),
				Mth.lerp(a, UVPair.unpackU(fourth), UVPair.unpackU(third)));
		float v = Mth.lerp(b, Mth.lerp(a, UVPair.unpackV(first), UVPair.unpackV(second)),
				Mth.lerp(a, UVPair.unpackV(fourth), UVPair.unpackV(third)));

		return out.set(0, u, v);
	}

	/** The position at bilinear quad coordinates ({@code a}, {@code b}). */
	private static Vector3f quadPosition(BakedQuad quad, float a, float b) {
		// This uses the same corner order as quadPoint, so a position and its uv match.
		Vector3f low = new Vector3f(quad.position(0)).lerp(quad.position(1), a);
		Vector3f high = new Vector3f(quad.position(3)).lerp(quad.position(2), a);

		return low.lerp(high, b);
	}

	private static void setPatternPixel(VertexConsumer consumer, BakedQuad quad, Vector3fc position) {
		int[] pixel = patternPixel(quad, position);
		consumer.setUv2(pixel[0], pixel[1]);
	}

	/**
	 * The pattern pixel of a position: the two axes lying in the quad's face, in
	 * item pixels with y running from the top down, scaled by
	 * {@link #PATTERN_PRECISION}.
	 */
	private static int[] patternPixel(BakedQuad quad, Vector3fc position) {
		float x = position.x() * 16;
		// y is flipped so that 0 is the model's top. Example: (0.5, 0.25, 0) on a north face gives
		// item pixels (8, 12) and pattern pixel (512, 768).
		float y = (1 - position.y()) * 16;
		float z = position.z() * 16;

		float u;
		float v;
		switch (quad.direction()) {
			case WEST, EAST -> {
				u = z;
				v = y;
			}
			case UP, DOWN -> {
				u = x;
				v = z;
			}
			// North and south faces.
			default -> {
				u = x;
				v = y;
			}
		}

		return new int[] {Math.round(u * PATTERN_PRECISION), Math.round(v * PATTERN_PRECISION)};
	}

	/** The quads' extent in x and y: min x, min y, max x, max y. */
	private static float[] modelBounds(List<BakedQuad> quads) {
		// The bounds start at the extremes so that the first vertex sets every one of them.
		float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

		for (BakedQuad quad : quads) {
			for (int vertex = 0; vertex < 4; vertex++) {
				Vector3fc position = quad.position(vertex);
				bounds[0] = Math.min(bounds[0], position.x());
				bounds[1] = Math.min(bounds[1], position.y());
				bounds[2] = Math.max(bounds[2], position.x());
				bounds[3] = Math.max(bounds[3], position.y());
			}
		}

		return bounds;
	}

	/** How far along the bounds' diagonal, 0 at min x and y to 1 at max x and y. */
	private static float along(float[] bounds, float x, float y) {
		// Example: the bounds' centre gives 0.5 and the max corner gives 1.
		return (share(bounds[0], bounds[2], x) + share(bounds[1], bounds[3], y)) / 2;
	}

	/** How far across that diagonal, 0 at min x and max y to 1 at max x and min y. */
	private static float across(float[] bounds, float x, float y) {
		return (share(bounds[0], bounds[2], x) + 1 - share(bounds[1], bounds[3], y)) / 2;
	}

	private static float share(float low, float high, float value) {
		// A flat extent, or the inverted bounds of an empty list, gives 0.5 instead of dividing by
		// about zero.
		return high - low < 1.0e-4F ? 0.5F : Mth.clamp((value - low) / (high - low), 0, 1);
	}

	/**
	 * Packs a colour to five bits per channel, laid out as impact data: bits 7 and
	 * up in the second byte, the low seven bits in the first.
	 */
	private static int packFoliage(int light) {
		int color = ARGB.red(light) >> 3 << 10 | ARGB.green(light) >> 3 << 5 | ARGB.blue(light) >> 3;
		// Example: red 255, green 0 and blue 255 give 0x7C1F, packed to 0xF81F. The first byte's
		// top bit stays clear for the coated flag that frostColor puts there.
		return ((color >> 7) & 0xFF) << 8 | (color & 0x7F);
	}

	/**
	 * The frost vertex colour: the impact data in alpha and red, with whether the
	 * pixel is coated in red's high bit, the growth in green and the position along
	 * the model in blue.
	 */
	private static int frostColor(int base, float freeze, float along, int impact) {
		int half = ARGB.red(base) >= 128 ? 0x80 : 0;
		// Red's low seven bits carry the impact data's first byte, which leaves the top bit for
		// the coated flag.
		return ARGB.color((impact >> 8) & 0xFF, half | (impact & 0x7F),
				Math.round(freeze * 255), Math.round(Mth.clamp(along, 0, 1) * 255));
	}

	/**
	 * The gale vertex colour: the base alpha, whether the pixel is coated in red,
	 * the position across the model in green and along it in blue.
	 */
	private static int galeColor(int base, float along, float across) {
		return ARGB.color(ARGB.alpha(base), ARGB.red(base) >= 0x80 ? 0xFF : 0,
				Math.round(Mth.clamp(across, 0, 1) * 255), Math.round(Mth.clamp(along, 0, 1) * 255));
	}

	private static int pixelIndex(TextureAtlasSprite sprite, float u, float v) {
		int width = sprite.contents().width();
		int height = sprite.contents().height();

		// Clamped so that u at U1 lands on the last texel, not one past it.
		int x = Mth.clamp((int) ((u - sprite.getU0()) / (sprite.getU1() - sprite.getU0()) * width), 0, width - 1);
		int y = Mth.clamp((int) ((v - sprite.getV0()) / (sprite.getV1() - sprite.getV0()) * height), 0, height - 1);

		return y * width + x;
	}
}
