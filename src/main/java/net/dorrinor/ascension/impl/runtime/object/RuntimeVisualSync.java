/*
 * Tells clients to spawn, update or remove a runtime visual. It sends the packet to every player
 * in the same server level who is within 128 blocks of the visual's sync point. spawnFor is the
 * exception: it sends a spawn to one given player with no distance check.
 */
package net.dorrinor.ascension.impl.runtime.object;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.api.ascension.core.runtime.RuntimeVisualState;
import net.dorrinor.ascension.network.RuntimeVisualPacket;

public final class RuntimeVisualSync {
    /**
     * Kept squared so it can be compared directly with distanceToSqr. A player offset by 100 on
     * both the x and z axes gives 20000, which is above 16384, so that player gets nothing.
     */
    private static final double SYNC_DISTANCE_SQR = 128.0 * 128.0;

    private RuntimeVisualSync() {
    }

    public static void spawn(ServerLevel level, RuntimeVisualState state) {
        send(level, syncPosition(level, state), new RuntimeVisualPacket(RuntimeVisualState.Action.SPAWN, state));
    }

    public static void spawnFor(ServerPlayer player, RuntimeVisualState state) {
        PacketDistributor.sendToPlayer(player, new RuntimeVisualPacket(RuntimeVisualState.Action.SPAWN, state));
    }

    public static void update(ServerLevel level, RuntimeVisualState state) {
        send(level, syncPosition(level, state), new RuntimeVisualPacket(RuntimeVisualState.Action.UPDATE, state));
    }

    public static void remove(ServerLevel level, RuntimeVisualState state) {
        send(level, syncPosition(level, state), new RuntimeVisualPacket(RuntimeVisualState.Action.REMOVE, state));
    }

    private static Vec3 syncPosition(ServerLevel level, RuntimeVisualState state) {
        // With flag 1 set, the visual is synced around its owner's position when the owner is loaded
        if (state.hasFlag(1) && state.ownerId() != null) {
            Entity owner = level.getEntity(state.ownerId());
            if (owner != null) {
                return owner.position();
            }
        }
        // This is reached when flag 1 is clear, when there is no owner id, or when no entity with
        // that id is found in this level.
        return state.position();
    }

    private static void send(ServerLevel level, Vec3 position, RuntimeVisualPacket packet) {
        for (ServerPlayer player : level.players()) {
            // The bound is inclusive, so a player exactly 128 blocks away still receives the
            // packet. Players in other levels are never considered.
            if (player.position().distanceToSqr(position) <= SYNC_DISTANCE_SQR) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }
}
