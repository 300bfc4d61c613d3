/*
 * Handles a server-side right-click with an item by a player who has an origin source. A technique
 * manual, bloodline essence or physique essence that holds a registry id tries to give that entry.
 * The click is cancelled whether or not the entry was given, and the stack shrinks only on
 * success. Any other item's registry key is offered as a catalyst to both physique and bloodline
 * evolution, and the stack shrinks by one when either evolves.
 */
package net.dorrinor.ascension.impl.core.item;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.impl.core.connection.AcquisitionRequirements;
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;
import net.dorrinor.ascension.impl.core.evolution.EvolutionService;

import org.jspecify.annotations.Nullable;

/**
 * Using an item: a technique manual, bloodline essence or physique essence gives the player the
 * entry whose id it carries (used up when taken); any other item is tried as an evolution catalyst
 * of the held physique and bloodlines (used up when something evolves).
 */
@EventBusSubscriber(modid = "ascension")
public final class ItemUseEvents {
    private ItemUseEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        // Only the server side acts; the client's copy of the event returns here.
        if (player.level().isClientSide() || stack.isEmpty()) return;
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        // Players without an origin source are left to normal item use.
        if (source == null) return;

        Identifier carried = stack.get(AscensionComponents.REGISTRY_ID_HOLDER.get());
        // An id on its own is not enough: only these three item types use it as an entry to give.
        if (carried != null && (stack.is(ModItems.TECHNIQUE_MANUAL.get()) || stack.is(ModItems.BLOODLINE_ESSENCE.get())
                || stack.is(ModItems.PHYSIQUE_ESSENCE.get()))) {
            if (take(player, source, stack, carried)) stack.consume(1, player);
            // Finishing happens even on refusal, so the item's normal use never runs after a take
            // attempt.
            finish(event);
            return;
        }

        Identifier catalyst = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (catalyst == null) return;
        // The same use reaches both hands: a physique the main hand just evolved is not evolved
        // again by a catalyst in the off hand.
        if (event.getHand() == InteractionHand.OFF_HAND && EvolutionService.isRepeatOfPhysiqueEvolution(player, catalyst)) return;
        RegistryAccess access = source.getRegistryAccess();
        // Both evolutions are tried on every use, even after the physique evolved, so one catalyst
        // can evolve both.
        EvolutionService.Result physique = EvolutionService.tryEvolvePhysique(player, source, catalyst, access);
        EvolutionService.Result bloodline = EvolutionService.tryEvolveBloodline(player, source, catalyst, access);
        // Only one item is consumed, even when both evolve.
        if (physique == EvolutionService.Result.EVOLVED || bloodline == EvolutionService.Result.EVOLVED) {
            stack.consume(1, player);
            finish(event);
        } else if (bloodline == EvolutionService.Result.FAILED) {
            finish(event);
        }
    }

    private static void finish(PlayerInteractEvent.RightClickItem event) {
        // Cancelling with a SUCCESS result stops further handling of the click.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /** Whether the entry was given; otherwise the player is told why not. */
    private static boolean take(Player player, OriginSource source, ItemStack stack, Identifier id) {
        RegistryAccess access = source.getRegistryAccess();
        boolean technique = stack.is(ModItems.TECHNIQUE_MANUAL.get());
        boolean bloodline = stack.is(ModItems.BLOODLINE_ESSENCE.get());
        // The entry kind is picked from the item, checked in the order technique, bloodline, then
        // physique, and the id is looked up in that kind's registry.
        @Nullable Object definition = technique ? CoreRegistries.safeAccess(CoreRegistries.TECHNIQUE_REGISTRY, id, access)
                : bloodline ? CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, id, access)
                : CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, id, access);
        // An id not found in its registry gives nothing and sends no message.
        if (definition == null) return false;
        Component name = technique ? ConnectionRequirements.techniqueName(id, access)
                : bloodline ? ConnectionRequirements.bloodlineName(id, access)
                : ConnectionRequirements.physiqueName(id, access);
        // Held means the technique is known, the bloodline is among the player's bloodlines, or
        // the id is the current physique.
        boolean held = technique ? AscensionOriginSourceHelper.hasTechnique(source, id)
                : bloodline ? AscensionOriginSourceHelper.getBloodlines(source).contains(id)
                : id.equals(AscensionOriginSourceHelper.getPhysiqueId(source));
        if (held) {
            player.sendOverlayMessage(Component.translatable("ascension.item.already_held", name));
            return false;
        }
        Component refusal = AcquisitionRequirements.refusal(source, definition);
        // A non-null refusal is shown to the player and nothing is given.
        if (refusal != null) {
            player.sendOverlayMessage(refusal);
            return false;
        }
        boolean added;
        if (technique) {
            added = AscensionOriginSourceHelper.addTechnique(source, id);
        } else if (bloodline) {
            BloodlineInstance<?> instance = BloodlineInstance.create(id, access);
            // If the bloodline id yields no instance, nothing is added and no message is sent.
            added = instance != null && AscensionOriginSourceHelper.addBloodline(source, instance, false);
        } else {
            added = AscensionOriginSourceHelper.setPhysique(source, id);
        }
        // The taken message is sent only when the helper reports that the entry was added.
        if (added) player.sendOverlayMessage(Component.translatable("ascension.item.taken", name));
        return added;
    }
}
