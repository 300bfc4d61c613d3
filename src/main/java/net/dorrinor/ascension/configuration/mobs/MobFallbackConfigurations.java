/*
 * Loads one JSON file of fallback mob profiles on each server resource reload and picks a profile
 * for a given mob. reload parses the file into Profiles and swaps it into a shared volatile field.
 * get reads that field and chooses the boss, hostile or passive profile from entity type tags, or
 * from an Enemy or MONSTER check for untagged types. Before the first reload, and after a failed
 * one, get returns null.
 */
package net.dorrinor.ascension.configuration.mobs;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.util.ModTags;

@EventBusSubscriber(modid = "ascension")
public final class MobFallbackConfigurations {
  private static final Identifier RESOURCE = AscensionCraft.prefix("ascension/config/mob_configurations/fallback.json");
  /**
   * Volatile so the single write of a fully built Profiles at the end of a reload is seen by
   * threads calling get.
   */
  private static volatile Profiles profiles = Profiles.DISABLED;

  public record Profiles(
    boolean enabled,
    MobConfiguration passive,
    MobConfiguration hostile,
    MobConfiguration boss
  ) {
    /**
     * The null profiles are never reached through get, because enabled is false and get returns
     * null before reading them.
     */
    private static final Profiles DISABLED = new Profiles(false, null, null, null);
    /**
     * "enabled" defaults to true when absent, but all three profiles are required; a file missing
     * any of them fails to parse and leaves the fallbacks disabled.
     */
    public static final Codec<Profiles> CODEC = RecordCodecBuilder.create(instance -> instance.group(
      Codec.BOOL.optionalFieldOf("enabled", true).forGetter(Profiles::enabled),
      MobConfiguration.CODEC.fieldOf("passive").forGetter(Profiles::passive),
      MobConfiguration.CODEC.fieldOf("hostile").forGetter(Profiles::hostile),
      MobConfiguration.CODEC.fieldOf("boss").forGetter(Profiles::boss)
    ).apply(instance, Profiles::new));
  }

  private MobFallbackConfigurations() {

  }

  @SubscribeEvent
  public static void registerReloadListener(AddServerReloadListenersEvent event) {
    event.addListener(AscensionCraft.prefix("mob_cultivation_fallback"), (ResourceManagerReloadListener) MobFallbackConfigurations::reload);
  }

  private static void reload(ResourceManager manager) {
    // Starts as DISABLED, so a missing file or any exception while reading or parsing disables
    // fallbacks rather than keeping the previous profiles.
    Profiles loaded = Profiles.DISABLED;
    try {
      Optional<Resource> resource = manager.getResource(RESOURCE);
      if (resource.isPresent()) {
        try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
          loaded = Profiles.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow();
        }
      } else {
        AscensionCraft.LOGGER.warn("Missing mob cultivation fallback configuration {}", RESOURCE);
      }
    } catch (Exception exception) {
      AscensionCraft.LOGGER.error("Unable to load mob cultivation fallback configuration {}", RESOURCE, exception);
    }
    profiles = loaded;
  }

  public static MobConfiguration get(Mob mob) {
    // Reads the volatile field once, so every check below uses the same snapshot even if a reload
    // swaps it meanwhile.
    Profiles current = profiles;
    if (!current.enabled() || mob.getType().builtInRegistryHolder().is(ModTags.EntityTypes.MOB_CULTIVATION_EXCLUDED))
      return null;

    // Tags are checked in the order boss, hostile, passive, so a type in several tags gets the
    // first match; the exclusion tag has already taken precedence above.
    if (mob.getType().builtInRegistryHolder().is(ModTags.EntityTypes.MOB_CULTIVATION_BOSSES)) return current.boss();
    if (mob.getType().builtInRegistryHolder().is(ModTags.EntityTypes.MOB_CULTIVATION_HOSTILE)) return current.hostile();
    if (mob.getType().builtInRegistryHolder().is(ModTags.EntityTypes.MOB_CULTIVATION_PASSIVE)) return current.passive();

    // Untagged mobs: enemies and monster-category types count as hostile
    if (mob instanceof Enemy || mob.getType().getCategory() == MobCategory.MONSTER) return current.hostile();
    return current.passive();
  }
}
