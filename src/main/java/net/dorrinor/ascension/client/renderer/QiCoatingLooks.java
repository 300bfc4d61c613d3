/*
 * Keeps three static registries from identifier to look: shell looks, skin render pipelines and
 * sword looks, filled by the static block and by the public register methods and read through
 * shell, skin and sword. Each register call is a plain map put, so registering an id again
 * replaces its earlier look, and a lookup for an id never registered returns null. ShellLook and
 * SwordLook carry the settings for one look, and a ShellLook may give each limb its own style.
 */
package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;

import org.jspecify.annotations.Nullable;

/**
 * The client's named looks that qi coating definitions refer to by id: shell looks, skin looks
 * (the pipeline a forged skin is drawn with) and sword looks. Unknown ids give {@code null} and
 * draw nothing.
 */
public final class QiCoatingLooks {
    /**
     * These maps are declared above the static block so they exist when it runs; declared below
     * it, the block's register calls would hit null maps.
     */
    private static final Map<Identifier, ShellLook> SHELLS = new HashMap<>();
    private static final Map<Identifier, RenderPipeline> SKINS = new HashMap<>();
    private static final Map<Identifier, SwordLook> SWORDS = new HashMap<>();

    static {
        // The Qi Barrier film: a plain band drawn over the body.
        registerShell(AscensionCraft.prefix("qi_barrier"), new ShellLook(0, Render.NORMAL, null, false, false));
        // The Azure element's coatings: an energy skin on the hands and a plain glow on the blade.
        registerSkin(AscensionCraft.prefix("azure"), ModRenderPipelines.ENERGY_SURFACE);
        // The skin above has the same id, but it lives in a separate map, so neither entry
        // overwrites the other.
        registerSword(AscensionCraft.prefix("azure"), new SwordLook(0, SwordData.PLAIN, false));
        // The Thunder element's hands: the same energy skin.
        registerSkin(AscensionCraft.prefix("thunder"), ModRenderPipelines.ENERGY_SURFACE);
    }

    private QiCoatingLooks() {
    }

    public static void registerShell(Identifier id, ShellLook look) {
        // A later call with the same id replaces the earlier look.
        SHELLS.put(id, look);
    }

    public static void registerSkin(Identifier id, RenderPipeline pipeline) {
        SKINS.put(id, pipeline);
    }

    public static void registerSword(Identifier id, SwordLook look) {
        SWORDS.put(id, look);
    }

    public static @Nullable ShellLook shell(Identifier id) {
        return SHELLS.get(id);
    }

    public static @Nullable RenderPipeline skin(Identifier id) {
        return SKINS.get(id);
    }

    public static @Nullable SwordLook sword(Identifier id) {
        return SWORDS.get(id);
    }

    /** Which render type a shell look is drawn through. */
    public enum Render {
        NORMAL,
        DEPTH
    }

    /** What a sword look's vertex colours carry. */
    public enum SwordData {
        PLAIN,
        SPREAD,
        GALE
    }

    /**
     * A shell look: its style band, render route, optional per-limb styles (right arm, left arm,
     * right leg, left leg), whether it takes the foliage tint and whether its alpha follows growth.
     */
    public record ShellLook(int style, Render render, int @Nullable [] limbStyles, boolean foliage, boolean grows) {
        public boolean perLimb() {
            return limbStyles != null;
        }

        public int limbStyle(int limb) {
            // The limb index reads the array in the order right arm, left arm, right leg, left leg
            // (0 to 3). With no array, every limb falls back to the shared style. The index is not
            // checked against the array's length.
            return limbStyles == null ? style : limbStyles[limb];
        }
    }

    /** A sword look: its style band, the data its colours carry, and whether it takes the foliage tint. */
    public record SwordLook(int style, SwordData data, boolean foliage) {
    }
}
