package net.dorrinor.ascension.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationAddPacket;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationUpdatePacket;

/**
 * Registers every payload of the mod with its direction, its own codec field and its handle method.
 */
@EventBusSubscriber(modid = "ascension")
public final class AscensionNetwork {
    private AscensionNetwork() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");

        // Server to client.
        registrar.playToClient(DualWieldStatePayload.TYPE, DualWieldStatePayload.CODEC, DualWieldStatePayload::handle);
        registrar.playToClient(OffhandCooldownPayload.TYPE, OffhandCooldownPayload.CODEC, OffhandCooldownPayload::handle);
        registrar.playToClient(InnerWorldVeinsPayload.TYPE, InnerWorldVeinsPayload.CODEC, InnerWorldVeinsPayload::handle);
        registrar.playToClient(SpaceRiftClosePayload.TYPE, SpaceRiftClosePayload.CODEC, SpaceRiftClosePayload::handle);
        registrar.playToClient(ClientboundTribulationAddPacket.TYPE, ClientboundTribulationAddPacket.STREAM_CODEC, ClientboundTribulationAddPacket::handle);
        registrar.playToClient(ClientboundTribulationUpdatePacket.TYPE, ClientboundTribulationUpdatePacket.STREAM_CODEC,
                ClientboundTribulationUpdatePacket::handle);

        // Client to server.
    }
}
