/*
 * Sends payloads from the host's server player through PacketDistributor and checks what the
 * client-side holders make of them. The holders checked are the coating table in
 * QiCoatingClientState, the local player's motion after a posted ClientTickEvent.Pre, and the film
 * kept by QiBarrierVisualController. Each test starts from TestHost.host() and reads the client
 * state right after sending, with at most a tick between.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.minecraft.resources.Identifier;
import net.neoforged.fml.host.HostMain;
import net.neoforged.neoforge.network.PacketDistributor;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.runtime.RuntimeVisualState;
import net.dorrinor.ascension.client.visual.runtime.QiBarrierVisualController;
import net.dorrinor.ascension.network.LightningFlashPacket;
import net.dorrinor.ascension.network.RuntimeVisualPacket;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.client.visual.QiCoatingClientState;
import net.dorrinor.ascension.network.QiCoatingSyncPacket;

import org.junit.jupiter.api.Test;

/** The client side booted by the host: its view of the world, and payloads it receives. */
class ClientSideTest {
    @Test
    void qiCoatingSyncFeedsTheClientCoatingState() {
        HostMain host = TestHost.host();
        Identifier azure = AscensionCraft.prefix("azure_hands");
        // The next line reads the client state with no tick run, so the sync has to land in the
        // client table as soon as it is sent.
        PacketDistributor.sendToPlayer(host.player, new QiCoatingSyncPacket(host.player.getUUID(), QiCoatingChannel.BODY, azure, 0L));
        QiCoating live = QiCoatingClientState.live(host.player.getUUID(), QiCoatingChannel.BODY);
        assertNotNull(live);
        assertEquals(azure, live.id());
        // The client ticks track the coating's activation and draw nothing.
        TestHost.run("tick 2");
        // A null id on the same channel clears it, so live then returns null instead of a coating.
        PacketDistributor.sendToPlayer(host.player, new QiCoatingSyncPacket(host.player.getUUID(), QiCoatingChannel.BODY, null, 0L));
        assertNull(QiCoatingClientState.live(host.player.getUUID(), QiCoatingChannel.BODY));
    }

    @Test
    void lightningFlashDashesTheLocalPlayerForFourTicksThenEases() {
        HostMain host = TestHost.host();
        var player = Minecraft.getInstance().player;
        // The dash speeds read below are all on z, with the two floats given as 0 and 1.
        PacketDistributor.sendToPlayer(host.player, new LightningFlashPacket(host.player.getId(), 0f, 1f));
        // The dash is re-applied at the start of each client tick, keeping the vertical speed.
        double[] speeds = new double[6];
        for (int i = 0; i < 6; i++) {
            // Motion is reset before every tick so each reading shows only what that one Pre tick
            // set, not speed carried over from the tick before.
            player.setDeltaMovement(0, -0.1, 0);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            speeds[i] = player.getDeltaMovement().z;
            assertEquals(-0.1, player.getDeltaMovement().y);
        }
        // Four ticks at 1.75, then 0.7 (0.4 of the dash speed), then 0.0. Rounding to two places
        // keeps float noise out of the list comparison.
        assertEquals(List.of(1.75, 1.75, 1.75, 1.75, 0.7, 0.0),
                Arrays.stream(speeds).map(v -> Math.round(v * 100) / 100.0).boxed().toList());
    }

    @Test
    void aQiBarrierBrokenEarlyFlashesItsFilmOnTheOwner() {
        HostMain host = TestHost.host();
        UUID owner = host.player.getUUID();
        long gameTime = host.player.level().getGameTime();
        // The expiry is set 200 ticks past the current game time, so the REMOVE sent a moment
        // later arrives long before it.
        RuntimeVisualState barrier = new RuntimeVisualState(UUID.randomUUID(), QiBarrierVisualController.ID, owner,
                host.player.position(), 1f, gameTime + 200, 7L, RuntimeVisualState.FOLLOWS_OWNER);
        PacketDistributor.sendToPlayer(host.player, new RuntimeVisualPacket(RuntimeVisualState.Action.SPAWN, barrier));
        // Just spawned, the film is still forming and not shown.
        assertNull(QiBarrierVisualController.film(owner));
        // Removed long before it would expire: broken, so the film flashes with its blue drained.
        PacketDistributor.sendToPlayer(host.player, new RuntimeVisualPacket(RuntimeVisualState.Action.REMOVE, barrier));
        QiBarrierVisualController.Film film = QiBarrierVisualController.film(owner);
        assertNotNull(film);
        // The low byte of the packed colour is the blue channel, and under 64 of 255 means
        // drained. The hex string is only the failure message.
        assertTrue((film.color() & 0xFF) < 64, Integer.toHexString(film.color()));
    }
}
