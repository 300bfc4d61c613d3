/*
 * Builds the give subtree of a Brigadier command: three literal branches share one builder, each
 * bound to its own item supplier and data-pack registry. Running it checks the typed id against
 * the registry of the current registry access, then creates one stack per target, writes the id
 * into a data component on it and hands it to the player. The command result is the number of
 * targets, so a refused id yields 0.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.zenithlib.registry.RegistryHelper;

/**
 * Gives the items that stand for a registry entry: a technique manual, a bloodline essence or a
 * physique essence, carrying the entry's id. Unknown ids are refused.
 */
public class AscensionGive {

    /**
     * The branches differ only in their literal, item and registry, so another kind needs one more
     * then() with the same three arguments.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("give")
                .then(kind("technique", ModItems.TECHNIQUE_MANUAL, CoreRegistries.TECHNIQUE_REGISTRY))
                .then(kind("bloodline", ModItems.BLOODLINE_ESSENCE, CoreRegistries.BLOODLINE_REGISTRY))
                .then(kind("physique", ModItems.PHYSIQUE_ESSENCE, CoreRegistries.PHYSIQUE_REGISTRY));
    }

    /** {@code give <kind> <id> [targets]}: without targets the item goes to the player running the command. */
    private static LiteralArgumentBuilder<CommandSourceStack> kind(String kind, Supplier<? extends Item> item, RegistryHelper.DataPackRegistry<?> registry) {
        // Suggestions are read from the live registry on each request, so entries from data packs
        // appear without rebuilding the tree. The two executes nodes make the targets argument
        // optional; without it, getPlayerOrException throws when the source is not a player, such
        // as the server console, and give never runs.
        return Commands.literal(kind).then(Commands.argument("id", IdentifierArgument.id())
                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                        registry.get(context.getSource().registryAccess()).keySet(), builder))
                .executes(context -> give(context, kind, item, registry, List.of(context.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(context -> give(context, kind, item, registry, EntityArgument.getPlayers(context, "targets")))));
    }

    private static int give(CommandContext<CommandSourceStack> context, String kind, Supplier<? extends Item> item,
                            RegistryHelper.DataPackRegistry<?> registry, Collection<ServerPlayer> targets) {
        // The argument parser only checks that the text is a well-formed id.
        Identifier id = IdentifierArgument.getId(context, "id");
        // A null from safeAccess is taken as an unknown id, and the command stops before any item
        // is made.
        if (CoreRegistries.safeAccess(registry, id, context.getSource().registryAccess()) == null) {
            context.getSource().sendFailure(Component.literal("Unknown " + kind + " " + id));
            return 0;
        }
        for (ServerPlayer target : targets) {
            // A new stack is built for each target, so each player gets a separate instance rather
            // than one object shared between inventories.
            ItemStack stack = new ItemStack(item.get());
            stack.set(AscensionComponents.REGISTRY_ID_HOLDER.get(), id);
            // A full inventory drops the item at the player's feet.
            if (!target.getInventory().add(stack)) {
                // The stack that could not be added is dropped into the world instead, so the
                // target still receives it.
                target.drop(stack, false);
            }
            // The message is built lazily through a supplier, and the true argument lets the
            // feedback also be broadcast to operators.
            context.getSource().sendSuccess(() -> Component.literal("Gave " + kind + " " + id + " to ").append(target.getName()), true);
        }
        // Returns the target count even when some items were dropped rather than stored.
        return targets.size();
    }
}
