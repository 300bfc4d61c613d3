/*
 * Static client-side map from player id to skin, filled lazily when get finds the player among the
 * current level's players.
 */
package net.dorrinor.ascension.client.innerworld;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Player skins by player id, for bodies drawn in a player's likeness (the inner world ghost, NPCs
 * named after players). A skin is known once its player has been seen by this client; until then
 * the default skin is given.
 */
public final class InnerWorldSkinCache {

    /**
     * Entries are only ever added, never removed.
     */
    private static final Map<UUID, PlayerSkin> SKINS = new HashMap<>();

    private InnerWorldSkinCache() {}

    /** Never null: the default skin while the player's own is not known. */
    public static PlayerSkin get(UUID id, String name) {
        PlayerSkin known = SKINS.get(id);
        if (known != null) return known;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            for (AbstractClientPlayer player : mc.level.players()) {
                if (player.getUUID().equals(id)) {
                    // Only a skin found on a player is stored.
                    SKINS.put(id, player.getSkin());
                    return player.getSkin();
                }
            }
        }
        // The default is not stored, so a later call scans the level again and picks up the skin
        // once the player is present.
        return PlayerSkin.DEFAULT;
    }
}
