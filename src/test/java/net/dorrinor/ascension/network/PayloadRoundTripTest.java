/*
 * Encodes each payload with the codec registered for its direction, decodes it back and asserts
 * that the result equals the original, so a codec that reorders or drops a field fails here.
 * Sample values are picked to reach edge cases: negative and world-limit coordinates, a large
 * negative long, empty lists, byte buffers and null fields. One case is checked field by field
 * instead, because its codec does not bring every value back.
 */
package net.dorrinor.ascension.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.UUID;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.runtime.RuntimeVisualState;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveModifiers;
import net.dorrinor.ascension.impl.core.skill.passive.QiStepService;
import net.dorrinor.ascension.network.alchemy.ClientboundMedicinalCultivationProgressPacket;
import net.dorrinor.ascension.network.alchemy.ClientboundStabilizationHitResultPacket;
import net.dorrinor.ascension.network.alchemy.ServerboundStabilizationHitPacket;
import net.dorrinor.ascension.network.npc.NpcActionPacket;
import net.dorrinor.ascension.network.npc.NpcDialoguePacket;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationAddPacket;
import net.dorrinor.ascension.network.tribulation.ClientboundTribulationUpdatePacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.NetworkRegistry.Direction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every registered payload goes through its own codec and comes back equal. */
class PayloadRoundTripTest {
    /**
     * Fixed UUID and id, reused across payloads, so every decoded copy can be compared with
     * equals.
     */
    private static final UUID ID = UUID.fromString("0b6c1f1e-9d2a-4c3e-8f7a-123456789abc");
    private static final Identifier RL = Identifier.fromNamespaceAndPath("ascension", "fire");

    @BeforeAll
    static void register() {
        // Registers the handlers only when a known payload is not yet in the clientbound registry,
        // so this setup still works after another test class in the same run has registered them.
        if (!NetworkRegistry.registrations(Direction.CLIENTBOUND).containsKey(DualWieldStatePayload.TYPE.id())) {
            AscensionNetwork.register(new RegisterPayloadHandlersEvent());
        }
    }

    private static void roundTrip(Direction direction, CustomPacketPayload payload) {
        // Passes only if each payload's equals compares the decoded values.
        assertEquals(payload, NetworkRegistry.roundTrip(direction, payload, RegistryAccess.EMPTY));
    }

    @Test
    void clientbound() {
        List<CustomPacketPayload> payloads = List.of(
                new DualWieldStatePayload(true),
                new OffhandCooldownPayload(12),
                new LightningFlashPacket(5, 0.5f, -0.25f),
                new QiCoatingSyncPacket(ID, QiCoatingChannel.EXTERNAL, RL, 4242L),
                new QiStepStatePacket(new PassiveModifiers.QiStep(1, 2, 3, 4, 5, 6, 7, 8, List.of(), List.of(), List.of(), false), true),
                new QiStepStatePacket(null, false),
                new QiStepPlatePacket(new Vec3(1.5, -2, 3.25), 90f, true),
                new InnerWorldVeinsPayload(List.of(new BlockPos(1, -64, 3), new BlockPos(-100000, 320, 77))),
                new SpaceRiftPayload(ID, RL, new Vec3(1, 2, 3), new Vec3(0, 0, 1), new Vec3(0, 1, 0), 2f, 3.5f, true),
                new SpaceRiftClosePayload(ID),
                new NpcDialoguePacket(9, ID, "Elder Lan", "Greetings.", true, false, true, "calm", "neutral", -3, "sect",
                        -250, "likes herbs", 4, true, false, true, false, true, false, 2, 1, "Qi Condensation 3"),
                new ClientboundMedicinalCultivationProgressPacket(RL, 0.75f),
                new ClientboundStabilizationHitResultPacket(new BlockPos(4, 5, 6), -987654321012L, 3, true),
                new RuntimeVisualPacket(RuntimeVisualState.Action.UPDATE,
                        new RuntimeVisualState(ID, RL, null, new Vec3(1, 2, 3), 0.5f, 1200L, -7L, RuntimeVisualState.FOLLOWS_OWNER)),
                new ClientboundTribulationAddPacket(ID, RL, Level.OVERWORLD, new Vec3(8, 70, -8), Unpooled.wrappedBuffer(new byte[] {1, 2, 3})),
                new ClientboundTribulationUpdatePacket(ID, new Vec3(0, 1, 0), Unpooled.wrappedBuffer(new byte[] {4, 5})),
                new ClientboundTribulationUpdatePacket(ID, null, null));
        for (CustomPacketPayload payload : payloads) roundTrip(Direction.CLIENTBOUND, payload);
        // Sent with no coating but a start tick of 99, the packet comes back with tick 0, so the
        // codec does not keep the tick without a coating; that is why this case is checked by
        // fields and not in the equality loop.
        QiCoatingSyncPacket cleared = NetworkRegistry.roundTrip(Direction.CLIENTBOUND,
                new QiCoatingSyncPacket(ID, QiCoatingChannel.BODY, null, 99L), RegistryAccess.EMPTY);
        assertNull(cleared.coating());
        assertEquals(0L, cleared.startTick());
    }

    @Test
    void serverbound() {
        // Runs through the serverbound codecs; ServerboundToolChargeReleasePacket takes no
        // arguments, so it checks that an empty payload still decodes.
        List<CustomPacketPayload> payloads = List.of(
                new OffhandAttackPayload(7),
                new QiStepActionPacket(QiStepService.Action.JUMP, new Vec3(0.5, 64, -0.5)),
                new SelectQiCoatingElementPacket(QiCoatingChannel.BODY, RL),
                new ServerboundToolChargeReleasePacket(),
                new SwordControlDistancePacket(-1),
                new SpaceRiftInteractPayload(ID),
                new NpcActionPacket(3, ID, NpcActionPacket.Action.GIFT),
                new ServerboundStabilizationHitPacket(new BlockPos(-1, 70, 12), 2, 40));
        for (CustomPacketPayload payload : payloads) roundTrip(Direction.SERVERBOUND, payload);
    }
}
