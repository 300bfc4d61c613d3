package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.lang.reflect.Method;

import net.minecraft.util.Util;
import net.neoforged.fml.ModList;
import net.dorrinor.ascension.AscensionCraft;

/**
 * Bridges to the Iris shader mod through reflection only, so the mod works
 * whether or not Iris is installed.
 */
public final class IrisPipelineCompat {
    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";
    private static final String IRIS_PROGRAM = "net.irisshaders.iris.api.v0.IrisProgram";

    private static Object irisApi;
    private static Method shaderPackInUse;
    private static Method renderingShadowPass;
    /**
     * Latches on the first reflective failure. After that, both queries return false for the rest
     * of the session.
     */
    private static boolean lookupFailed;

    /**
     * How long the answer of {@link #isShaderPackInUse()} is reused before
     * Iris is asked again.
     */
    private static final long CACHE_MILLIS = 250;

    private static boolean cachedInUse;
    /**
     * Separates "never asked" from a cached false.
     */
    private static boolean cached;
    private static long cachedAt;

    private IrisPipelineCompat() {
    }

    /**
     * Whether Iris reports a shader pack in use. The answer is cached for
     * {@code CACHE_MILLIS}.
     */
    public static boolean isShaderPackInUse() {
        long now = Util.getMillis();
        // For example, asked at 1000 ms, the answer is reused through 1249 ms and asked again at
        // 1250 ms.
        if (!cached || now - cachedAt >= CACHE_MILLIS) {
            cachedInUse = askIris();
            cachedAt = now;
            cached = true;
        }

        return cachedInUse;
    }

    private static boolean askIris() {
        // The ModList check avoids loading Iris classes when Iris is absent.
        if (lookupFailed || !ModList.get().isLoaded("iris")) return false;

        try {
            lookUp();
            return (boolean) shaderPackInUse.invoke(irisApi);
        } catch (Exception | LinkageError exception) {
            // Stop asking after the first failure
            lookupFailed = true;
            AscensionCraft.LOGGER.warn("Could not ask Iris whether a shader pack is in use", exception);
            return false;
        }
    }

    /**
     * Whether Iris is rendering its shadow pass right now. Always false when
     * no shader pack is in use.
     */
    public static boolean isRenderingShadowPass() {
        // Unlike the shader pack state, this is asked on every call and never cached.
        if (lookupFailed || !isShaderPackInUse()) return false;

        try {
            lookUp();
            return (boolean) renderingShadowPass.invoke(irisApi);
        } catch (Exception | LinkageError exception) {
            // Stop asking, for the same reason as above
            lookupFailed = true;
            AscensionCraft.LOGGER.warn("Could not ask Iris whether it is rendering its shadow pass", exception);
            return false;
        }
    }

    private static void lookUp() throws ReflectiveOperationException {
        // irisApi is assigned last, so a non-null value means both methods were found too.
        if (irisApi != null) return;

        Class<?> apiClass = Class.forName(IRIS_API);
        shaderPackInUse = apiClass.getMethod("isShaderPackInUse");
        renderingShadowPass = apiClass.getMethod("isRenderingShadowPass");
        irisApi = apiClass.getMethod("getInstance").invoke(null);
    }

    /**
     * Tells Iris which of its programs to use for each of Ascension's render
     * pipelines from {@link ModRenderPipelines}. Does nothing when Iris is not
     * loaded; failures are logged.
     */
    static void assignPipelines() {
        // Failures here are logged only and do not set lookupFailed.
        if (!ModList.get().isLoaded("iris")) return;

        try {
            Class<?> apiClass = Class.forName(IRIS_API);
            Class<?> programClass = Class.forName(IRIS_PROGRAM);

            Object api = apiClass.getMethod("getInstance").invoke(null);
            Method assign = apiClass.getMethod("assignPipeline", RenderPipeline.class, programClass);

            Assigner assigner = (RenderPipeline pipeline, String program) -> {
                // Null pipelines are skipped silently.
                if (pipeline != null) assign.invoke(api, pipeline, programValue(programClass, program));
            };

            // The first failure stops the remaining assignments. Earlier ones stay in effect.
            assigner.assign(ModRenderPipelines.ENERGY_SURFACE, "BASIC");
            assigner.assign(ModRenderPipelines.ENERGY_SURFACE_NO_DEPTH, "BASIC");
            assigner.assign(ModRenderPipelines.AURA_SURFACE, "BASIC");
            assigner.assign(ModRenderPipelines.AURA_SURFACE_NO_DEPTH, "BASIC");
            assigner.assign(ModRenderPipelines.LINES_NO_DEPTH, "LINES");
            assigner.assign(ModRenderPipelines.ENERGY_LINES, "LINES");

            AscensionCraft.LOGGER.info("Assigned Ascension's render pipelines to Iris programs");
        } catch (Exception | LinkageError exception) {
            AscensionCraft.LOGGER.warn("Could not assign Ascension's render pipelines to Iris programs", exception);
        }
    }

    private static Object programValue(Class<?> programClass, String name) {
        for (Object constant : programClass.getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(name)) return constant;
        }

        // The caller catches this and abandons the remaining assignments.
        throw new IllegalArgumentException("Iris has no program " + name);
    }

    @FunctionalInterface
    private interface Assigner {
        void assign(RenderPipeline pipeline, String program) throws Exception;
    }
}
