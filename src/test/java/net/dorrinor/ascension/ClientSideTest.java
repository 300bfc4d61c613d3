package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.minecraft.client.ClientBootstrap;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.host.HostMain;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.client.combat.DualWieldClientState;
import net.dorrinor.ascension.client.visual.QiCoatingClientState;
import net.dorrinor.ascension.network.DualWieldStatePayload;
import net.dorrinor.ascension.network.QiCoatingSyncPacket;

import org.junit.jupiter.api.Test;

/** The client side booted by the host: its registrations, its view of the world, and payloads it receives. */
class ClientSideTest {
    @Test
    void clientRegistrationsAreRecorded() {
        TestHost.host();
        ClientBootstrap.Registrations registered = ClientBootstrap.registrations();
        assertNotNull(registered);
        // The open-skill-wheel key, and the qi coating and appearance layers on both player skins.
        assertTrue(registered.keyMappings() >= 1, registered.toString());
        assertTrue(registered.renderLayers() >= 4, registered.toString());
        assertTrue(registered.guiLayers() >= 2, registered.toString());
        assertTrue(registered.reloadListeners() >= 2, registered.toString());
    }

    @Test
    void clientboundPayloadReachesItsClientHandler() {
        HostMain host = TestHost.host();
        PacketDistributor.sendToPlayer(host.player, new DualWieldStatePayload(true));
        assertTrue(DualWieldClientState.active());
        PacketDistributor.sendToPlayer(host.player, new DualWieldStatePayload(false));
        assertFalse(DualWieldClientState.active());
    }

    @Test
    void qiCoatingSyncFeedsTheClientCoatingState() {
        HostMain host = TestHost.host();
        Identifier azure = AscensionCraft.prefix("azure_hands");
        PacketDistributor.sendToPlayer(host.player, new QiCoatingSyncPacket(host.player.getUUID(), QiCoatingChannel.BODY, azure, 0L));
        QiCoating live = QiCoatingClientState.live(host.player.getUUID(), QiCoatingChannel.BODY);
        assertNotNull(live);
        assertEquals(azure, live.id());
        // The client ticks track the coating's activation and draw nothing.
        TestHost.run("tick 2");
        PacketDistributor.sendToPlayer(host.player, new QiCoatingSyncPacket(host.player.getUUID(), QiCoatingChannel.BODY, null, 0L));
        assertNull(QiCoatingClientState.live(host.player.getUUID(), QiCoatingChannel.BODY));
    }
}
