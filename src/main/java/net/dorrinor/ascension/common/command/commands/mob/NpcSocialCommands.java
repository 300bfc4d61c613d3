/*
 * Builds three Brigadier command trees (relationship, affiliation, reputation) whose executing
 * nodes each call one of three private handlers, passing an action word and whether an explicit
 * selector was typed. The relationship and affiliation handlers find their NPC through target,
 * which either reads the "npc" selector or casts a 10-block ray from the running player's eyes;
 * the reputation handler works on a player taken from the "player" selector or from the command
 * source. Each handler sends a summary and returns 1 on success, or sends a failure message and
 * returns 0. The builders are returned unregistered, so a caller must attach them to a command
 * tree.
 */
package net.dorrinor.ascension.common.command.commands.mob;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;
import net.dorrinor.ascension.common.entities.npc.NpcAffiliation;
import net.dorrinor.ascension.common.entities.npc.NpcReputation;

/**
 * Operator commands for an NPC's respect toward a player, an NPC's
 * affiliation, and a player's reputation with the three factions.
 */
public final class NpcSocialCommands {

    private NpcSocialCommands() {
    }

    /**
     * The action word must match the cases in relationship: "set" and "add" change respect, and
     * any other word, here "view", falls to the read-only default. Brigadier rejects values
     * outside -100..100 before the handler runs, and the trailing npc selector switches selected
     * to true.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("relationship")
            .then(Commands.literal("view")
                .executes(context -> relationship(context, "view", false))
                .then(Commands.argument("npc", EntityArgument.entity())
                    .executes(context -> relationship(context, "view", true))))
            .then(Commands.literal("set")
                .then(Commands.argument("value", IntegerArgumentType.integer(-100, 100))
                    .executes(context -> relationship(context, "set", false))
                    .then(Commands.argument("npc", EntityArgument.entity())
                        .executes(context -> relationship(context, "set", true)))))
            .then(Commands.literal("add")
                .then(Commands.argument("value", IntegerArgumentType.integer(-100, 100))
                    .executes(context -> relationship(context, "add", false))
                    .then(Commands.argument("npc", EntityArgument.entity())
                        .executes(context -> relationship(context, "add", true)))));
    }

    /**
     * The no-argument overload builds the tree while the three-argument overload executes it.
     * Suggestions are only hints, so any single word reaches the handler and is checked there by
     * NpcAffiliation.parse.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> affiliation() {
        return Commands.literal("affiliation")
            .then(Commands.literal("view")
                .executes(context -> affiliation(context, false, false))
                .then(Commands.argument("npc", EntityArgument.entity())
                    .executes(context -> affiliation(context, true, false))))
            .then(Commands.literal("set")
                .then(Commands.argument("faction", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                        List.of("orthodox", "unorthodox", "demonic"), builder))
                    .executes(context -> affiliation(context, false, true))
                    .then(Commands.argument("npc", EntityArgument.entity())
                        .executes(context -> affiliation(context, true, true)))));
    }

    /**
     * The set and add branches share one chain from reputationArgument, so both need faction, then
     * value, then an optional player.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> reputation() {
        return Commands.literal("reputation")
            .then(Commands.literal("view")
                .executes(context -> reputation(context, "view", false))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(context -> reputation(context, "view", true))))
            .then(Commands.literal("set")
                .then(reputationArgument("set")))
            .then(Commands.literal("add")
                .then(reputationArgument("add")));
    }

    /**
     * The action word is captured by the executing lambdas, so the same chain serves "set" and
     * "add"; the range check limits each typed value only.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> reputationArgument(
        String action) {
        return Commands.argument("faction", StringArgumentType.word())
            .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                List.of("orthodox", "unorthodox", "demonic"), builder))
            .then(Commands.argument("value", IntegerArgumentType.integer(-100, 100))
                .executes(context -> reputation(context, action, false))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(context -> reputation(context, action, true))));
    }

    /** The selected NPC, or the NPC the running player looks at within 10 blocks. */
    private static CultivatorNpcEntity target(
        CommandContext<CommandSourceStack> context,
        boolean selected
    ) throws CommandSyntaxException {
        // The selector must match exactly one entity or getEntity throws; a match that is not a
        // CultivatorNpcEntity, such as a player, gives null, and the caller reports its general
        // failure.
        if (selected) {
            Entity entity = EntityArgument.getEntity(context, "npc");
            return entity instanceof CultivatorNpcEntity npc ? npc : null;
        }
        // Without a selector the source must be a player, since the ray starts from their eyes; a
        // console or command block source gives null.
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            return null;
        }
        Vec3 origin = player.getEyePosition();
        // The look vector has length 1, so scaling by 10 puts the ray's end 10 blocks ahead;
        // looking due north, (0,0,-1), ends at origin plus (0,0,-10).
        Vec3 direction = player.getViewVector(1.0F).scale(10.0D);
        // The search box is the player's box stretched along the ray and grown by 1 block so NPCs
        // whose boxes touch the ray are found; the last argument is a squared distance, 100 being
        // 10 blocks, matching the ray length, and spectators are skipped.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
            player,
            origin,
            origin.add(direction),
            player.getBoundingBox().expandTowards(direction).inflate(1.0D),
            candidate -> candidate instanceof CultivatorNpcEntity
                && !candidate.isSpectator(),
            100.0D);
        return hit != null && hit.getEntity() instanceof CultivatorNpcEntity npc
            ? npc
            : null;
    }

    private static int relationship(
        CommandContext<CommandSourceStack> context,
        String action,
        boolean selected
    ) throws CommandSyntaxException {
        // Respect is kept per player, so a player source is needed even when an NPC selector is
        // given; one message covers both the missing player and the missing NPC.
        ServerPlayer player = context.getSource().getPlayer();
        CultivatorNpcEntity npc = target(context, selected);
        if (player == null || npc == null) {
            context.getSource().sendFailure(Component.literal(
                "Look at an NPC within 10 blocks, or supply an NPC selector. "
                    + "A player must run this command."));
            return 0;
        }

        // The set and add calls return an int that is shown as the respect, so the message reports
        // the value after the change rather than a second read.
        int respect = switch (action) {
            case "set" -> npc.setRespect(
                player,
                IntegerArgumentType.getInteger(context, "value"));
            case "add" -> npc.addRespect(
                player,
                IntegerArgumentType.getInteger(context, "value"));
            default -> npc.getRespect(player);
        };
        String message = npc.getName().getString()
            + ": " + npc.getPersonalityLabel()
            + " / " + npc.getAffiliation().label()
            + " / Respect " + respect + " ("
            + npc.getStanding(player) + ")";
        context.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    private static int affiliation(
        CommandContext<CommandSourceStack> context,
        boolean selected,
        boolean change
    ) throws CommandSyntaxException {
        // Null here covers a non-NPC selection, a non-player source without a selector, and
        // nothing within 10 blocks of sight.
        CultivatorNpcEntity npc = target(context, selected);
        if (npc == null) {
            context.getSource().sendFailure(Component.literal(
                "Look at an NPC within 10 blocks or supply an NPC selector."));
            return 0;
        }
        // The faction word is parsed before any change, so an unknown word leaves the NPC's
        // affiliation untouched and returns 0.
        if (change) {
            NpcAffiliation faction = NpcAffiliation.parse(
                StringArgumentType.getString(context, "faction"));
            if (faction == null) {
                context.getSource().sendFailure(Component.literal(
                    "Expected orthodox, unorthodox or demonic."));
                return 0;
            }
            npc.setAffiliation(faction);
        }
        // The affiliation is read back from the NPC after any set, so the message shows what the
        // NPC now holds.
        context.getSource().sendSuccess(() -> Component.literal(
            npc.getName().getString() + " affiliation: " + npc.getAffiliation().label()),
            false);
        return 1;
    }

    private static int reputation(
        CommandContext<CommandSourceStack> context,
        String action,
        boolean selected
    ) throws CommandSyntaxException {
        // A selector that matches no single player throws from getPlayer; without a selector a
        // non-player source gives null and the failure below.
        ServerPlayer player = selected
            ? EntityArgument.getPlayer(context, "player")
            : context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(
                Component.literal("Provide a player, or run this in-game."));
            return 0;
        }
        // Reputation is fetched from a server-wide store and read by player UUID and faction, not
        // from the player entity.
        NpcReputation reputation = NpcReputation.get(player.level().getServer());
        // The view branch has no faction or value arguments, and reading a missing argument from
        // the context throws, so those reads happen only for set and add.
        if (!action.equals("view")) {
            NpcAffiliation faction = NpcAffiliation.parse(
                StringArgumentType.getString(context, "faction"));
            if (faction == null) {
                context.getSource().sendFailure(Component.literal(
                    "Expected orthodox, unorthodox or demonic."));
                return 0;
            }
            int value = IntegerArgumentType.getInteger(context, "value");
            // Only "set" and "add" reach this point from the trees, so the else branch is the add
            // case.
            if (action.equals("set")) {
                reputation.set(player.getUUID(), faction, value);
            } else {
                reputation.add(player.getUUID(), faction, value);
            }
        }
        // All three factions are reported after every call, so a change to one faction is shown
        // beside the unchanged two.
        String message = player.getName().getString() + " reputation: "
            + "Orthodox " + reputation.value(player.getUUID(), NpcAffiliation.ORTHODOX)
            + " | Unorthodox " + reputation.value(player.getUUID(), NpcAffiliation.UNORTHODOX)
            + " | Demonic " + reputation.value(player.getUUID(), NpcAffiliation.DEMONIC);
        context.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }
}
