/*
 * Builds the mod's single server config spec during static initialisation. Each section
 * constructor adds its keys to SERVER_BUILDER in field order, then SERVER_SPEC is built, and
 * register hands it to the container as a SERVER config.
 */
package net.dorrinor.ascension;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's server config (one per world). Every section is built from the one builder before the
 * spec is built, so new sections go above SERVER_SPEC.
 */
public final class Config {

    private static final ModConfigSpec.Builder SERVER_BUILDER = new ModConfigSpec.Builder();

    public static final MobCultivationServerConfig MOB_CULTIVATION_SERVER = new MobCultivationServerConfig(SERVER_BUILDER);
    public static final AlchemyServerConfig ALCHEMY_SERVER = new AlchemyServerConfig(SERVER_BUILDER);

    /**
     * Static initialisers run top to bottom, so a section declared below this line would add keys
     * only after the spec was built.
     */
    public static final ModConfigSpec SERVER_SPEC = SERVER_BUILDER.build();

    private Config() {}

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, SERVER_SPEC);
    }
}
