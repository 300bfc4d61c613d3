/*
 * Builds a command tree with add, remove and list subcommands that manage golden cores on the
 * origin source of each targeted player. The build method wires every argument chain to add,
 * remove or list, with registry-backed suggestions for core and path ids and suggestHeldCores for
 * the ids of cores the targets already hold. The add and remove methods both pass COMMAND_OWNER to
 * the helper, so cores granted here are removed under the same owner. The add and remove methods
 * return how many players were affected, which becomes the command result.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCoreInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

public class GoldenCoreCommand {
    /**
     * Owner id given to both addGoldenCore and removeGoldenCore and shown in the owners list, so
     * renaming it changes which owner later removals act for.
     */
    public static final Identifier COMMAND_OWNER = Identifier.fromNamespaceAndPath("ascension", "command");

    /**
     * Registry keys feed suggestions only, so the core and path arguments accept any identifier
     * and the helper decides whether an add succeeds. The major and minor values are bounded below
     * at zero. Each subcommand needs a target before it can execute, and add runs only when all
     * five arguments are given.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("golden_core")
                .then(Commands.literal("add")
                        .then(Commands.argument("target", EntityArgument.players())
                                .then(Commands.argument("core", IdentifierArgument.id())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                                CoreRegistries.GOLDEN_CORE_REGISTRY.get(context.getSource().registryAccess()).keySet(),
                                                builder))
                                        .then(Commands.argument("path", IdentifierArgument.id())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                                        CoreRegistries.PATH_REGISTRY.get(context.getSource().registryAccess()).keySet(),
                                                        builder))
                                                .then(Commands.argument("major", IntegerArgumentType.integer(0))
                                                        .then(Commands.argument("minor", IntegerArgumentType.integer(0))
                                                                .executes(GoldenCoreCommand::add)))))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("target", EntityArgument.players())
                                .then(Commands.argument("id", UuidArgument.uuid())
                                        .suggests(GoldenCoreCommand::suggestHeldCores)
                                        .executes(GoldenCoreCommand::remove))))
                .then(Commands.literal("list")
                        .then(Commands.argument("target", EntityArgument.players())
                                .executes(GoldenCoreCommand::list)));
    }

    /**
     * Offers the UUIDs of cores held by the players already typed in the target argument, labelled
     * with the core's name, core id and path.
     */
    private static CompletableFuture<Suggestions> suggestHeldCores(
            final CommandContext<CommandSourceStack> context,
            final SuggestionsBuilder builder) {
        Collection<ServerPlayer> players;
        try {
            // The selector can fail to parse or match no one while the user is still typing;
            // returning the empty builder then shows no suggestions instead of an error.
            players = EntityArgument.getPlayers(context, "target");
        } catch (CommandSyntaxException error) {
            return builder.buildFuture();
        }

        // UUID strings are lowercase hex, so lowercasing the typed text lets an input such as "3F"
        // still match an id beginning "3f".
        String partial = builder.getRemaining().toLowerCase(Locale.ROOT);
        Set<UUID> suggested = new HashSet<>();
        for (ServerPlayer player : players) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
            for (GoldenCoreInstance<?> instance : AscensionOriginSourceHelper.getGoldenCoreInstances(source)) {
                String id = instance.getId().toString();
                // The set's add returns false for an id already offered for another target, so a
                // core present on several players is suggested once.
                if (id.startsWith(partial) && suggested.add(instance.getId())) {
                    builder.suggest(id, Component.empty()
                            .append(instance.getName())
                            .append(Component.literal(" [" + instance.getCoreId() + "] on " + instance.getPath())));
                }
            }
        }
        return builder.buildFuture();
    }

    private static int add(final CommandContext<CommandSourceStack> context) throws
            CommandSyntaxException {
        Identifier core = IdentifierArgument.getId(context, "core");
        Identifier path = IdentifierArgument.getId(context, "path");
        // The realm applies to every target, while the core and path ids are checked only by the
        // helper.
        Realm realm = Realm.of(
                IntegerArgumentType.getInteger(context, "major"),
                IntegerArgumentType.getInteger(context, "minor"));
        int added = 0;
        for (ServerPlayer player : EntityArgument.getPlayers(context, "target")) {
            // A fresh id per player means one command on three players creates three distinct
            // cores, and each must be removed by its own id.
            UUID id = UUID.randomUUID();
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
            // Only players for which the helper reports success are counted, and each success is
            // announced to admins because the broadcast flag is true.
            if (AscensionOriginSourceHelper.addGoldenCore(source, id, core, path, realm, COMMAND_OWNER)) {
                added++;
                context.getSource().sendSuccess(() -> Component.literal("Added " + core + " (" + id + ") to ").append(player.getName()), true);
            }
        }

        // When every target refuses, or the selector yields no players, the result is 0 and a
        // single failure message is sent.
        if (added == 0) {
            context.getSource().sendFailure(Component.literal("Could not add golden core " + core));
        }
        return added;
    }

    private static int remove(final CommandContext<CommandSourceStack> context) throws
            CommandSyntaxException {
        UUID id = UuidArgument.getUuid(context, "id");
        int removed = 0;
        // The same id is tried on every target; the count is the number of players whose
        // removeGoldenCore call returned true.
        for (ServerPlayer player : EntityArgument.getPlayers(context, "target")) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
            if (AscensionOriginSourceHelper.removeGoldenCore(source, id, COMMAND_OWNER)) {
                removed++;
            }
        }

        // The failure text speaks of command ownership because the removal is requested under
        // COMMAND_OWNER.
        if (removed == 0) {
            context.getSource().sendFailure(Component.literal("No golden core " + id + " owned by the command was removed"));
        } else {
            context.getSource().sendSuccess(() -> Component.literal("Removed golden core " + id), true);
        }
        return removed;
    }

    private static int list(final CommandContext<CommandSourceStack> context) throws
            CommandSyntaxException {
        // A header is printed for each target even when that player holds no cores.
        for (ServerPlayer player : EntityArgument.getPlayers(context, "target")) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
            context.getSource().sendSystemMessage(Component.literal("===Golden Cores (")
                    .append(player.getName())
                    .append(Component.literal(")===")));
            for (GoldenCoreInstance<?> instance : AscensionOriginSourceHelper.getGoldenCoreInstances(source)) {
                // The applied realm can be null and is then printed as "none", whereas the
                // acquisition realm is formatted without a null check.
                Realm applied = instance.getAppliedRealm();
                context.getSource().sendSystemMessage(Component.empty()
                        .append(instance.getName())
                        .append(Component.literal(" [" + instance.getCoreId() + "] " + instance.getId() + "\n" +
                                "  path: " + instance.getPath() +
                                ", acquired: " + instance.getAcquisitionRealm().asSalt() +
                                ", applied: " + (applied == null ? "none" : applied.asSalt()) +
                                ", owners: " + AscensionOriginSourceHelper.getGoldenCoreOwners(source, instance.getId()))));
            }
        }
        // Always reports 1, regardless of how many players or cores were listed.
        return 1;
    }
}
