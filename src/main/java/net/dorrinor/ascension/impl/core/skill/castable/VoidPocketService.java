/*
 * Runs one void-pocket rift per caster: open ends any previous rift, places the new one ahead of
 * the caster, tells nearby players to draw it and stores a Session in ACTIVE. interact opens the
 * caster's ender chest through the rift once the opening delay has passed and the caster is close
 * and facing it. The server tick counts ticks on every session and ends it when it expires unused,
 * the caster moves away, the menu closes, the open time runs out or the caster leaves. end closes
 * the menu if still shown and sends a close payload to each observer recorded at open time.
 */
package net.dorrinor.ascension.impl.core.skill.castable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.network.SpaceRiftClosePayload;
import net.dorrinor.ascension.network.SpaceRiftPayload;

/**
 * Opens a spatial rift in front of the caster; using it while facing it and
 * within reach opens the caster's ender chest. The menu and the ender chest
 * are handled server-side.
 */
public final class VoidPocketService {
    /**
     * At most one session per caster UUID; the tick handler iterates and removes entries here.
     */
    private static final Map<UUID, Session> ACTIVE = new ConcurrentHashMap<>();
    /** Tracking distance for the visual only (no gameplay gate). */
    private static final double VISUAL_TRACKING_RANGE = 96.0D;
    private static final Component CONTAINER_TITLE = Component.translatable("container.enderchest");
    /**
     * Both vectors compared against this are unit length, so 0.5 means the caster looks within 60
     * degrees of the rift centre.
     */
    private static final double MIN_FACING_DOT = 0.5D;

    private VoidPocketService() {
    }

    public static void open(SkillActionContext context, SkillActions.VoidPocket config) {
        if (!(context.caster() instanceof ServerPlayer player)) return;
        ServerLevel level = player.level();

        // Removed before ending so the tick handler cannot also end the old session.
        Session previous = ACTIVE.remove(player.getUUID());
        if (previous != null) end(previous, player);

        player.swing(InteractionHand.MAIN_HAND, true);

        // The rift appears config.distance() ahead of the caster along the
        // horizontal projection of the look vector.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        // Looking almost straight up or down leaves a horizontal length under 0.01, which would
        // normalize badly, so +Z is used instead.
        forward = forward.lengthSqr() > 1.0E-4D ? forward.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
        // With distance 2, heightOffset 0 and a caster facing east, the centre lands 2 blocks east
        // of the eye at eye height.
        Vec3 center = eye.add(forward.scale(config.distance())).add(0.0D, config.heightOffset(), 0.0D);

        Session session = new Session(UUID.randomUUID(), player.getUUID(), level, center, config);
        // Total lifetime sent to clients, e.g. openDelayTicks 10, idleSeconds 5 and maxSeconds 30
        // give 0.5 + 5 + 30 = 35.5 s; the server can end earlier and then sends a close payload.
        float lifetimeSeconds = config.openDelayTicks() / 20.0F + config.idleSeconds() + config.maxSeconds();
        double visualDistSqr = VISUAL_TRACKING_RANGE * VISUAL_TRACKING_RANGE;
        for (ServerPlayer observer : level.players()) {
            // Only players within range at cast time receive the rift; the last payload flag marks
            // the caster's own copy.
            if (observer.position().distanceToSqr(center) <= visualDistSqr) {
                PacketDistributor.sendToPlayer(observer, new SpaceRiftPayload(
                        session.riftId,
                        level.dimension().identifier(),
                        center,
                        forward.reverse(),
                        new Vec3(0.0D, 1.0D, 0.0D),
                        config.radius(),
                        lifetimeSeconds,
                        observer == player
                ));
                // Recorded so end can send the close payload to the same players.
                session.observers.add(observer.getUUID());
            }
        }
        ACTIVE.put(player.getUUID(), session);
    }

    /**
     * Opens the caster's ender chest when they use their open rift after the
     * opening delay, within reach and while facing it.
     */
    public static void interact(ServerPlayer player, UUID riftId) {
        Session session = ACTIVE.get(player.getUUID());
        // Stale rift ids, a second interaction while the menu is open, and other dimensions are
        // ignored.
        if (session == null || !session.riftId.equals(riftId)) return;
        if (session.menu != null) return;
        if (player.level() != session.level) return;
        if (session.ticks < session.config.openDelayTicks()) return;
        if (session.outOfReach(player)) return;
        Vec3 toRift = session.center.subtract(player.getEyePosition()).normalize();
        if (player.getLookAngle().dot(toRift) < MIN_FACING_DOT) return;

        openEnderChest(player, session);
    }

    private static void openEnderChest(ServerPlayer player, Session session) {
        PlayerEnderChestContainer enderChest = player.getEnderChestInventory();
        // Clears any chest block linked to this inventory, so the menu opened here is not tied to
        // a block.
        enderChest.setActiveChest(null);
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> ChestMenu.threeRows(containerId, inventory, enderChest),
                CONTAINER_TITLE
        ));
        player.awardStat(Stats.OPEN_ENDERCHEST);
        // Read right after openMenu to capture the menu just opened; the tick handler compares by
        // identity to detect closing.
        session.menu = player.containerMenu;
        // Starts the maxSeconds window from the moment the chest opens, not from the cast.
        session.openedAtTick = session.ticks;
        session.level.playSound(null, session.center.x, session.center.y, session.center.z,
                SoundEvents.ENDER_CHEST_OPEN, SoundSource.PLAYERS, 0.8F, 0.7F);
    }

    /** Teardown: close the menu (if this rift's) and notify observers. */
    private static void end(Session session, ServerPlayer player) {
        // Closes only if the player still has this rift's menu, so a container opened afterwards
        // is left alone; player is null when the caster is gone.
        if (player != null && session.menu != null && player.containerMenu == session.menu) {
            player.closeContainer();
        }
        if (session.menu != null) {
            session.level.playSound(null, session.center.x, session.center.y, session.center.z,
                    SoundEvents.ENDER_CHEST_CLOSE, SoundSource.PLAYERS, 0.8F, 0.7F);
        }
        SpaceRiftClosePayload close = new SpaceRiftClosePayload(session.riftId);
        for (UUID observerId : session.observers) {
            ServerPlayer observer = session.level.getServer().getPlayerList().getPlayer(observerId);
            // Observers who have since logged out are skipped.
            if (observer != null) {
                PacketDistributor.sendToPlayer(observer, close);
            }
        }
    }

    private static final class Session {
        final UUID riftId;
        final UUID playerId;
        final ServerLevel level;
        final Vec3 center;
        final SkillActions.VoidPocket config;
        final Set<UUID> observers = new HashSet<>();
        int ticks;
        AbstractContainerMenu menu;
        int openedAtTick;

        Session(UUID riftId, UUID playerId, ServerLevel level, Vec3 center, SkillActions.VoidPocket config) {
            this.riftId = riftId;
            this.playerId = playerId;
            this.level = level;
            this.center = center;
            this.config = config;
        }

        boolean outOfReach(ServerPlayer player) {
            double reach = config.maxReach();
            // Compares squared distances, so maxReach 5 means farther than 25 squared blocks.
            return player.getEyePosition().distanceToSqr(center) > reach * reach;
        }
    }

    @EventBusSubscriber(modid = "ascension")
    public static final class ServerTick {
        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            if (ACTIVE.isEmpty()) return;
            Iterator<Session> iterator = ACTIVE.values().iterator();
            while (iterator.hasNext()) {
                Session session = iterator.next();
                ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);
                boolean playerGone = player == null
                        || !player.isAlive()
                        || player.level() != session.level;
                // Counted before the checks, so a session opened at tick 0 reaches the delay after
                // exactly openDelayTicks server ticks.
                session.ticks++;

                boolean done;
                if (playerGone) {
                    done = true;
                } else if (session.menu == null) {
                    // Unopened rift: expire once the opening window has passed
                    // unused, or the caster moved out of reach.
                    done = session.outOfReach(player)
                            || session.ticks >= session.config.openDelayTicks() + session.config.idleSeconds() * 20;
                } else {
                    // Open rift: ends when the menu is closed, the caster moves
                    // out of reach, or maxSeconds have passed since opening.
                    done = player.containerMenu != session.menu
                            || session.outOfReach(player)
                            || session.ticks - session.openedAtTick >= session.config.maxSeconds() * 20;
                }

                if (done) {
                    // Removed through the iterator before end so the session is not visited again.
                    iterator.remove();
                    end(session, playerGone ? null : player);
                }
            }
        }
    }
}
