/*
 * Feeds the player's external Qi coating element into client-side mining and tracks a held area
 * charge so its end can be reported to the server. Break-speed and right-click-block events pass
 * that element to QiCoatingMining, and the element is present only while QiCoatingClientState has
 * a live external coating. A started charge sets a flag; the post-tick handler clears it once the
 * use key is up and sends a release packet if a connection exists.
 */
package net.dorrinor.ascension.client.visual;

import net.minecraft.client.Minecraft;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingElement;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingMining;
import net.dorrinor.ascension.network.ServerboundToolChargeReleasePacket;

import org.jspecify.annotations.Nullable;

/**
 * Client-side mining speed and area-charge input for external Qi coatings.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class QiCoatingMiningClient {

    /**
     * Set when a hoe or shovel click starts an area charge; cleared on the first post-tick with
     * the use key up, so each charge yields at most one release packet.
     */
    private static boolean charging;

    private QiCoatingMiningClient() {
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide()) {
            return;
        }

        QiCoatingMining.applySpeed(event, externalElement(player));
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (!event.getLevel().isClientSide()
            || event.getHand() != InteractionHand.MAIN_HAND
            || (!event.getItemStack().is(ItemTags.HOES) && !event.getItemStack().is(ItemTags.SHOVELS))) {
            return;
        }

        if (QiCoatingMining.chargesArea(externalElement(player), player, event.getItemStack(), event.getHitVec())) {
            charging = true;
            // Consume the click only when an area charge starts.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The flag is cleared even without a connection, so a charge begun offline is never
        // reported later.
        if (!charging || Minecraft.getInstance().options.keyUse.isDown()) {
            return;
        }

        charging = false;
        // Only report the release while connected to a server.
        if (Minecraft.getInstance().getConnection() != null) {
            ClientPacketDistributor.sendToServer(new ServerboundToolChargeReleasePacket());
        }
    }

    private static @Nullable QiCoatingElement externalElement(Player player) {
        // Only an active external coating contributes its element to mining.
        if (QiCoatingClientState.live(player.getUUID(), QiCoatingChannel.EXTERNAL) == null) {
            return null;
        }
        // Resolves the synced external selection id to an element through the player's registry
        // access; an absent selection gives null.
        return player.getData(CoreAttachments.QI_COATING_SELECTION).get(QiCoatingChannel.EXTERNAL)
            .map(id -> QiCoatingElement.byId(id, player.registryAccess()))
            .orElse(null);
    }
}
