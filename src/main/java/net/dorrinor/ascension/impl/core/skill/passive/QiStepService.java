package net.dorrinor.ascension.impl.core.skill.passive;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceOperation;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceSourceIdentity;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionRequest;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionService;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveSkillCostDefinition;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.resource.stamina.StaminaService;
import net.dorrinor.ascension.mixins.accessor.ServerGamePacketListenerImplAccessor;
import net.dorrinor.ascension.network.QiStepPlatePacket;
import net.dorrinor.ascension.network.QiStepStatePacket;

/**
 * Server side of qi-step: validates a requested plate, pays its cost, resets the player's airborne state and
 * broadcasts the plate to tracking players.
 */
@EventBusSubscriber(modid = "ascension")
public final class QiStepService {
    private QiStepService() {}

    public static final int HOVER_CHARGE_TICKS = 5;

    /** A plate cannot sit further from the player than this. */
    private static final double MAX_PLATE_DISTANCE = 3.0;

    public enum Action {STEP, JUMP, HOVER}

    /** The settings of each player with qi-step switched on: presence is the toggle state. */
    private static final Map<UUID, PassiveModifiers.QiStep> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Strain accumulated by qi-step actions since the player was last grounded; cleared on landing.
     */
    private static final Map<UUID, Double> STRAIN = new ConcurrentHashMap<>();
    /** The owning skill of each active player, so declared costs are paid against that skill. */
    private static final Map<UUID, Identifier> SKILLS = new ConcurrentHashMap<>();

    public static void enable(LivingEntity entity, PassiveModifiers.QiStep settings, Identifier skillId) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // Enabling again replaces the earlier settings and owning skill.
        ACTIVE.put(player.getUUID(), settings);
        SKILLS.put(player.getUUID(), skillId);
        boolean spent = false;
        // Enabling always reports qi-step as not spent.
        PacketDistributor.sendToPlayer(player, new QiStepStatePacket(settings, spent));
    }

    public static void disable(LivingEntity entity) {
        // Sends the disable packet only if the player was active. Strain stays until the next
        // landing.
        if (!(entity instanceof ServerPlayer player) || ACTIVE.remove(player.getUUID()) == null) {
            return;
        }
        SKILLS.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new QiStepStatePacket(null, false));
    }

    /**
     * Handles a qi-step action requested by the client: adds strain, pays the cost, and on success resets the
     * airborne state and broadcasts the plate.
     */
    public static void handleAction(ServerPlayer player, Action action, Vec3 plate) {
        PassiveModifiers.QiStep settings = ACTIVE.get(player.getUUID());
        // The plate is measured from the player's position. Requests from inactive players or for
        // distant plates are dropped before any strain or cost.
        if (settings == null || player.position().distanceTo(plate) > MAX_PLATE_DISTANCE) {
            return;
        }
        double cost = switch (action) {
            case STEP -> settings.stepCost();
            case JUMP -> settings.jumpCost();
            case HOVER -> settings.hoverCost();
        };
        var costs = switch (action) {
            case STEP -> settings.stepCosts();
            case JUMP -> settings.jumpCosts();
            case HOVER -> settings.hoverCosts();
        };
        // A step always adds a strain of 1.
        double strain = switch (action) {
            case STEP -> 1;
            case JUMP -> settings.jumpStrain();
            case HOVER -> settings.hoverStrain();
        };
        // Strain is added before payment, so it accumulates even when the payment fails.
        STRAIN.merge(player.getUUID(), strain, Double::sum);
        // Without declared costs, a non-positive value spends nothing.
        boolean paid = costs.isEmpty() ? payQi(player, cost) : pay(player, costs);
        // On failure the client is told qi-step is spent. The above-ground counter and fall
        // distance are left alone, so only a paid action resets what vanilla uses to detect flying
        // and to compute fall damage.
        if (!paid) {
            PacketDistributor.sendToPlayer(player, new QiStepStatePacket(settings, true));
            return;
        }
        // Reset the server's above-ground counter and the fall distance after a paid action.
        ((ServerGamePacketListenerImplAccessor) player.connection).ascension$setAboveGroundTickCount(0);
        player.resetFallDistance();
        // The flag is true for jump and hover and false for a plain step.
        PacketDistributor.sendToPlayersTrackingEntity(player,
                new QiStepPlatePacket(plate, player.yBodyRot, action != Action.STEP));
    }

    /** Declared costs are all-or-nothing: one unaffordable cost means the action does not fire at all. */
    private static boolean pay(ServerPlayer player, List<ActiveSkillCostDefinition> costs) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        Identifier skillId = SKILLS.get(player.getUUID());
        if (source == null || skillId == null) {
            return false;
        }
        Map<Identifier, Double> variables = Map.of();
        ScaledValue.Context context = new ScaledValue.Context(source, skillId, player, null, 0, variables);
        // Every cost is checked before any is paid, so one unaffordable cost leaves all resources
        // untouched.
        for (ActiveSkillCostDefinition cost : costs) {
            if (!cost.canPay(player, skillId, null, context, variables)) {
                return false;
            }
        }
        for (ActiveSkillCostDefinition cost : costs) {
            if (!cost.pay(player, skillId, null, context, variables)) {
                return false;
            }
        }
        return true;
    }

    private static boolean payQi(ServerPlayer player, double amount) {
        // A zero or negative amount counts as paid without touching qi.
        if (amount <= 0) {
            return true;
        }
        ResourceTransactionRequest request = ResourceTransactionRequest.of(
                player,
                AscensionCraft.prefix("qi"),
                ResourceOperation.CONSUME,
                amount,
                new ResourceSourceIdentity.Simple(AscensionCraft.prefix("skill_casting"), Set.of(ResourceSourceIdentity.Tags.SKILL)));
        return ResourceTransactionService.transact(request).succeeded();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Water, lava, riding and climbing all count as grounded and clear strain.
        boolean grounded = player.onGround() || player.isInWater() || player.isInLava()
                || player.isPassenger() || player.onClimbable();
        // Strain marks a qi-step action since the last grounding. Only then is stamina
        // regeneration held back, and only when the settings ask for it.
        if (!grounded) {
            // Keep stamina regeneration paused while airborne after a qi-step action.
            if (STRAIN.containsKey(player.getUUID())) {
                PassiveModifiers.QiStep settings = ACTIVE.get(player.getUUID());
                if (settings != null && settings.pausesStaminaRegen()) {
                    StaminaService.resetRegenerationDelay(serverPlayer);
                }
            }
            return;
        }
        // Without strain there is nothing to clear, so the client is told once per landing rather
        // than every grounded tick.
        if (STRAIN.remove(player.getUUID()) == null) {
            return;
        }
        // Landing clears the strain; tell the client qi-step is no longer spent.
        PassiveModifiers.QiStep settings = ACTIVE.get(player.getUUID());
        if (settings != null) {
            PacketDistributor.sendToPlayer(serverPlayer, new QiStepStatePacket(settings, false));
        }
    }

    /**
     * Clears the player's qi-step toggle and strain state.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // After logout the player counts as inactive until enable runs again.
        ACTIVE.remove(event.getEntity().getUUID());
        STRAIN.remove(event.getEntity().getUUID());
    }
}
