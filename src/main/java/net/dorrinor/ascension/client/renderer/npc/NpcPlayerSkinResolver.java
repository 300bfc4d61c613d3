package net.dorrinor.ascension.client.renderer.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.innerworld.InnerWorldSkinCache;

/**
 * Resolves an NPC's body skin from the NPC's own name. A name matching a currently
 * loaded player wears that player's live skin; anyone else can be pinned to a
 * configured account through {@code npc_player_skins.json} in the mod's resources
 * (player name → UUID), whose skin is then taken from {@link InnerWorldSkinCache}.
 * {@code null} means "not configured" and leaves the caller on its default sprite.
 */
public final class NpcPlayerSkinResolver {
    /** The pack's file — entry keys are Minecraft player names, values are account UUIDs. */
    private static final Identifier MAPPING_FILE = AscensionCraft.prefix("npc_player_skins.json");

    /** Account UUID keyed by lowercase player name, reloaded when the resource manager changes. */
    private static Map<String, UUID> configured = Map.of();

    /** The resource manager the mapping was loaded from (reload identity). */
    private static ResourceManager lastResources;

    private NpcPlayerSkinResolver() {}

    /** The body texture for the NPC named {@code customName}, or {@code null} for the default sprite. */
    public static Identifier resolve(Component customName) {
        if (customName == null) {
            return null;
        }
        String name = customName.getString().trim();
        // Only valid player-name shapes are looked up: 3 to 16 letters, digits or underscores.
        // Blank, spaced or longer names return null.
        if (!name.matches("[A-Za-z0-9_]{3,16}")) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        // Loaded players win over the mapping file, and the name match ignores case. The level is
        // null outside a world.
        if (mc.level != null) {
            for (AbstractClientPlayer player : mc.level.players()) {
                if (player.getName().getString().equalsIgnoreCase(name)) {
                    return player.getSkin().body().texturePath();
                }
            }
        }
        loadMappings(mc.getResourceManager());
        // Keys are stored lowercased with Locale.ROOT. The lookup must use the same locale, or
        // case mapping could differ by system locale.
        UUID id = configured.get(name.toLowerCase(Locale.ROOT));
        if (id == null) {
            return null;
        }
        return InnerWorldSkinCache.get(id, name).body().texturePath();
    }

    private static void loadMappings(ResourceManager resources) {
        // The reload check is by instance. A new resource manager triggers a re-read, and the same
        // one reuses the cached map.
        if (resources == lastResources) {
            return;
        }
        // This is recorded before reading, so a failed read is not retried until the manager
        // changes.
        lastResources = resources;
        Map<String, UUID> mappings = new HashMap<>();
        resources.getResource(MAPPING_FILE).ifPresent(resource -> {
            try (InputStreamReader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    // An entry whose value is not a valid UUID string is skipped without dropping
                    // the rest.
                    try {
                        String name = entry.getKey().toLowerCase(Locale.ROOT);
                        // Keys outside the name rule are dropped. Keys differing only in case
                        // collapse, and the later entry in the file wins.
                        if (name.matches("[a-z0-9_]{3,16}")) {
                            mappings.put(name, UUID.fromString(entry.getValue().getAsString()));
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            } catch (Exception e) {
                // Entries read before the failure are still kept.
                AscensionCraft.LOGGER.warn("Unable to read NPC player skin mappings", e);
            }
        });
        // An immutable copy is swapped in with one assignment. A missing file yields an empty map.
        configured = Map.copyOf(mappings);
    }
}
