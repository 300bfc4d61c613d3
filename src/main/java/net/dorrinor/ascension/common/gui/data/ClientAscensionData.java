/*
 * Gives client code read access to the local player's ascension attachments, returning an empty
 * Optional while Minecraft.getInstance().player is null, such as on the title screen. It keeps no
 * state, so each call reads the current player again.
 */
package net.dorrinor.ascension.common.gui.data;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.skill_casting.SkillCastHandler;

/**
 * The local player's synced ascension data, as the client's screens and overlays read it. Empty
 * while no player is loaded.
 */
public final class ClientAscensionData {
    private ClientAscensionData() {
    }

    public static Optional<SkillCastHandler> getSkillCastHandler() {
        var player = Minecraft.getInstance().player;
        // The null check must come first because getData is called on the player entity itself.
        return player == null ? Optional.empty() : Optional.of(player.getData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER));
    }

    public static Optional<OriginSource> getSource() {
        // The player is passed on even when null, and ofNullable turns a null result into an empty
        // Optional.
        return Optional.ofNullable(AscensionOriginSourceHelper.getEntitySource(Minecraft.getInstance().player));
    }
}
