/*
 * Subscribes to RegisterPayloadHandlersEvent and registers every payload the mod sends.
 * playToClient entries are sent by the server and handled on the client; playToServer entries go
 * the other way. Each registration pairs the payload's TYPE, the codec that reads and writes its
 * bytes, and the static handle method called on receipt. Some classes name their codec CODEC and
 * others STREAM_CODEC, and each line uses the field its class declares.
 */
package net.dorrinor.ascension.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.dorrinor.ascension.network.alchemy.ClientboundMedicinalCultivationProgressPacket;
import net.dorrinor.ascension.network.alchemy.ClientboundStabilizationHitResultPacket;
import net.dorrinor.ascension.network.alchemy.ServerboundStabilizationHitPacket;
import net.dorrinor.ascension.network.npc.NpcActionPacket;
import net.dorrinor.ascension.network.npc.NpcDialoguePacket;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationAddPacket;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationRemovePacket;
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
        // Every payload below is registered under version "1"; both sides register through this
        // same method, so any change to a payload's wire format belongs here as well.
        PayloadRegistrar registrar = event.registrar("1");

        // Server to client.
        registrar.playToClient(DualWieldStatePayload.TYPE, DualWieldStatePayload.CODEC, DualWieldStatePayload::handle);
        // The direction is fixed at registration: this payload may only be sent server to client,
        // and its handle runs on the client.
        registrar.playToClient(OffhandCooldownPayload.TYPE, OffhandCooldownPayload.CODEC, OffhandCooldownPayload::handle);
        registrar.playToClient(LightningFlashPacket.TYPE, LightningFlashPacket.STREAM_CODEC, LightningFlashPacket::handle);
        registrar.playToClient(QiCoatingSyncPacket.TYPE, QiCoatingSyncPacket.STREAM_CODEC, QiCoatingSyncPacket::handle);
        registrar.playToClient(QiStepStatePacket.TYPE, QiStepStatePacket.STREAM_CODEC, QiStepStatePacket::handle);
        registrar.playToClient(QiStepPlatePacket.TYPE, QiStepPlatePacket.STREAM_CODEC, QiStepPlatePacket::handle);
        registrar.playToClient(InnerWorldVeinsPayload.TYPE, InnerWorldVeinsPayload.CODEC, InnerWorldVeinsPayload::handle);
        registrar.playToClient(SpaceRiftPayload.TYPE, SpaceRiftPayload.CODEC, SpaceRiftPayload::handle);
        registrar.playToClient(SpaceRiftClosePayload.TYPE, SpaceRiftClosePayload.CODEC, SpaceRiftClosePayload::handle);
        registrar.playToClient(NpcDialoguePacket.TYPE, NpcDialoguePacket.STREAM_CODEC, NpcDialoguePacket::handle);
        // The two alchemy clientbound packets carry progress and hit results; their serverbound
        // counterpart is registered in the client-to-server block.
        registrar.playToClient(ClientboundMedicinalCultivationProgressPacket.TYPE, ClientboundMedicinalCultivationProgressPacket.STREAM_CODEC,
                ClientboundMedicinalCultivationProgressPacket::handle);
        registrar.playToClient(ClientboundStabilizationHitResultPacket.TYPE, ClientboundStabilizationHitResultPacket.STREAM_CODEC,
                ClientboundStabilizationHitResultPacket::handle);
        // Runtime visuals reach clients only through this registration; see RuntimeVisualPacket
        // for the action and state it carries.
        registrar.playToClient(RuntimeVisualPacket.TYPE, RuntimeVisualPacket.STREAM_CODEC, RuntimeVisualPacket::handle);
        // Tribulation add, update and remove are three separate payloads, each with its own TYPE
        // and codec.
        registrar.playToClient(ClientboundTribulationAddPacket.TYPE, ClientboundTribulationAddPacket.STREAM_CODEC, ClientboundTribulationAddPacket::handle);
        registrar.playToClient(ClientboundTribulationUpdatePacket.TYPE, ClientboundTribulationUpdatePacket.STREAM_CODEC,
                ClientboundTribulationUpdatePacket::handle);
        registrar.playToClient(ClientboundTribulationRemovePacket.TYPE, ClientboundTribulationRemovePacket.STREAM_CODEC,
                ClientboundTribulationRemovePacket::handle);

        // Client to server.
        registrar.playToServer(OffhandAttackPayload.TYPE, OffhandAttackPayload.CODEC, OffhandAttackPayload::handle);
        // Handlers registered with playToServer run on the server for data sent by a client, so
        // whatever a handler does with that data is up to the handler itself.
        registrar.playToServer(QiStepActionPacket.TYPE, QiStepActionPacket.STREAM_CODEC, QiStepActionPacket::handle);
        registrar.playToServer(SelectQiCoatingElementPacket.TYPE, SelectQiCoatingElementPacket.STREAM_CODEC, SelectQiCoatingElementPacket::handle);
        registrar.playToServer(ServerboundToolChargeReleasePacket.TYPE, ServerboundToolChargeReleasePacket.STREAM_CODEC,
                ServerboundToolChargeReleasePacket::handle);
        registrar.playToServer(SwordControlDistancePacket.TYPE, SwordControlDistancePacket.STREAM_CODEC, SwordControlDistancePacket::handle);
        registrar.playToServer(SpaceRiftInteractPayload.TYPE, SpaceRiftInteractPayload.CODEC, SpaceRiftInteractPayload::handle);
        // NPC actions go to the server here, while NpcDialoguePacket above goes to the client.
        registrar.playToServer(NpcActionPacket.TYPE, NpcActionPacket.STREAM_CODEC, NpcActionPacket::handle);
        registrar.playToServer(ServerboundStabilizationHitPacket.TYPE, ServerboundStabilizationHitPacket.STREAM_CODEC,
                ServerboundStabilizationHitPacket::handle);
    }
}
