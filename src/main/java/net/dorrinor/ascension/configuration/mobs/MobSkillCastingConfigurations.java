/*
 * Loads mob skill-casting settings from a JSON data resource each time server data reloads, and
 * holds them as a single Settings snapshot that callers read through current(). The subscriber
 * registers reload() as a reload listener; reload() looks the file up, decodes it with
 * Settings.CODEC, and then swaps the whole snapshot in one assignment. A missing or invalid file,
 * or a decode error, leaves the snapshot as DISABLED. The snapshot is replaced wholesale and never
 * changed in place, so readers always see a complete set of values.
 */
package net.dorrinor.ascension.configuration.mobs;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.dorrinor.ascension.AscensionCraft;

@EventBusSubscriber(modid = "ascension")
public final class MobSkillCastingConfigurations {
    private static final Identifier RESOURCE = AscensionCraft.prefix("ascension/config/mob_configurations/skill_casting.json");
    /**
     * Volatile so a reload's new snapshot is visible to readers on other threads; holds DISABLED
     * until the first reload finishes.
     */
    private static volatile Settings settings = Settings.DISABLED;

    private MobSkillCastingConfigurations() {
    }

    public static Settings current() {
        return settings;
    }

    @SubscribeEvent
    public static void registerReloadListener(AddServerReloadListenersEvent event) {
        // The cast picks the single-method listener interface, so the method reference receives
        // only the ResourceManager.
        event.addListener(AscensionCraft.prefix("mob_skill_casting"), (ResourceManagerReloadListener) MobSkillCastingConfigurations::reload);
    }

    private static void reload(ResourceManager manager) {
        // Starting from DISABLED means a failed or missing load turns the feature off rather than
        // keeping the previous reload's settings.
        Settings loaded = Settings.DISABLED;
        try {
            Optional<Resource> resource = manager.getResource(RESOURCE);
            if (resource.isPresent()) {
                try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
                    // getOrThrow turns a codec error into an exception, for example interval_ticks
                    // of 2 being outside 5..1200, and the catch below logs it.
                    loaded = Settings.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow();
                }
            } else {
                AscensionCraft.LOGGER.warn("Missing mob skill casting configuration {}", RESOURCE);
            }
        } catch (Exception exception) {
            AscensionCraft.LOGGER.error("Unable to load mob skill casting configuration {}", RESOURCE, exception);
        }
        // Outside the try so the snapshot is replaced on every path, success or failure.
        settings = loaded;
    }

    public record Settings(
            boolean enabled,
            int interval,
            double attemptChance,
            Map<Identifier, Rule> skills
    ) {
        /**
         * Fallback with casting off, a 40-tick interval, zero chance and no skills.
         */
        private static final Settings DISABLED = new Settings(false, 40, 0.0, Map.of());
        /**
         * Only "skills" is required; a file that omits "enabled" is treated as enabled. The JSON
         * name for interval is "interval_ticks", and an out-of-range value fails the whole decode.
         */
        public static final Codec<Settings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("enabled", true).forGetter(Settings::enabled),
                Codec.intRange(5, 1200).optionalFieldOf("interval_ticks", 40).forGetter(Settings::interval),
                Codec.doubleRange(0.0D, 1.0D).optionalFieldOf("attempt_chance", 0.50D).forGetter(Settings::attemptChance),
                Codec.unboundedMap(Identifier.CODEC, Rule.CODEC).fieldOf("skills").forGetter(Settings::skills)
        ).apply(instance, Settings::new));
    }

    public record Rule(
            String behavior,
            double minimumDistance,
            double maximumDistance,
            double healthBelow,
            int weight,
            boolean requireLineOfSight
    ) {
        /**
         * Only "behavior" is required. Distances and health_below accept any double, with no check
         * that minimum is below maximum, while weight is limited to 1..10000.
         */
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("behavior").forGetter(Rule::behavior),
                Codec.DOUBLE.optionalFieldOf("minimum_distance", 0.0D).forGetter(Rule::minimumDistance),
                Codec.DOUBLE.optionalFieldOf("maximum_distance", 12.0D).forGetter(Rule::maximumDistance),
                Codec.DOUBLE.optionalFieldOf("health_below", 1.0D).forGetter(Rule::healthBelow),
                Codec.intRange(1, 10000).optionalFieldOf("weight", 1).forGetter(Rule::weight),
                Codec.BOOL.optionalFieldOf("require_line_of_sight", true).forGetter(Rule::requireLineOfSight)
        ).apply(instance, Rule::new));
    }
}
