/*
 * Builds the skill hot bar commands over each player's SkillCastHandler attachment. slot checks
 * that each target holds the named skill and that it can be cast, then writes it with setSlot.
 * unslot clears a slot and is registered under two literal names. display lists every slot and
 * marks the selected one. Slot indices are limited at parse time to 0 through SLOT_COUNT - 1, so
 * no index outside that range reaches the handler from here, and each executor counts only the
 * targets actually changed.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastableSkill;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.skill_casting.SkillCastHandler;

/**
 * The skill hot bar subcommands: slot a held castable skill, empty a slot (under two names) and
 * show the slots.
 */
public class SlotSkillCommand {

    public static LiteralArgumentBuilder<CommandSourceStack> buildSlot() {
        // The slot bounds follow SLOT_COUNT: with 9 slots, 0 to 8 parse and 9 is rejected before
        // any executor runs.
        return Commands.literal("slot").then(Commands.argument("targets", EntityArgument.players()).then(
                Commands.argument("slot", IntegerArgumentType.integer(0, SkillCastHandler.SLOT_COUNT - 1)).then(
                        Commands.argument("skill", IdentifierArgument.id()).suggests((context, builder) -> {
                            // Offers the castable skills the command's own player holds.
                            ServerPlayer player = context.getSource().getPlayer();
                            // The list comes from getSkills for the player running the command,
                            // not for the targets. A non-player source gets no suggestions, and
                            // castability is checked only when slot runs.
                            return SharedSuggestionProvider.suggestResource(player == null ? List.<Identifier>of()
                                    : AscensionOriginSourceHelper.getSkills(AscensionOriginSourceHelper.getEntitySource(player)), builder);
                        }).executes(SlotSkillCommand::slot))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> buildUnSlot() {
        return buildUnslot("unslot");
    }

    /**
     * Registers the same node under unequip, so both names behave the same way.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildUnslotAlias() {
        return buildUnslot("unequip");
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildUnslot(String name) {
        return Commands.literal(name).then(Commands.argument("targets", EntityArgument.players()).then(
                Commands.argument("slot", IntegerArgumentType.integer(0, SkillCastHandler.SLOT_COUNT - 1))
                        .executes(SlotSkillCommand::unslot)));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> buildDisplay() {
        return Commands.literal("display").then(Commands.argument("targets", EntityArgument.players())
                .executes(SlotSkillCommand::display));
    }

    private static int slot(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        int index = IntegerArgumentType.getInteger(context, "slot");
        Identifier skill = IdentifierArgument.getId(context, "skill");
        int changed = 0;
        for (ServerPlayer player : EntityArgument.getPlayers(context, "targets")) {
            // Only a skill the player holds, and that can be cast, goes on the hot bar.
            SkillInstance<?> held = AscensionOriginSourceHelper.getSkill(AscensionOriginSourceHelper.getEntitySource(player), skill);
            // The skill lookup is done for each target player, so one target can succeed while
            // another is refused.
            if (held == null || !(held.getSkill() instanceof CastableSkill<?, ?, ?>)) {
                context.getSource().sendFailure(Component.literal(skill + " is not a castable skill held by ").append(player.getName()));
                continue;
            }
            // A false from setSlot adds nothing to the count and sends no message.
            if (player.getData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER).setSlot(index, skill)) {
                changed++;
                context.getSource().sendSuccess(() -> Component.literal("Put " + skill + " on slot " + index + " of ").append(player.getName()), true);
            }
        }
        return changed;
    }

    private static int unslot(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        int index = IntegerArgumentType.getInteger(context, "slot");
        int changed = 0;
        for (ServerPlayer player : EntityArgument.getPlayers(context, "targets")) {
            // clearSlot gives back the skill that was in the slot, or null if the slot was already
            // empty; that is what separates a real change from doing nothing.
            Identifier removed = player.getData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER).clearSlot(index);
            if (removed != null) {
                changed++;
                context.getSource().sendSuccess(() -> Component.literal("Took " + removed + " off slot " + index + " of ").append(player.getName()), true);
            }
        }
        // The empty-slot failure is sent only when the slot was empty for every target.
        if (changed == 0) context.getSource().sendFailure(Component.literal("Slot " + index + " is empty"));
        return changed;
    }

    private static int display(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        for (ServerPlayer player : EntityArgument.getPlayers(context, "targets")) {
            SkillCastHandler handler = player.getData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER);
            context.getSource().sendSystemMessage(Component.literal("===Skill slots (").append(player.getName()).append(Component.literal(")===")));
            for (int i = 0; i < SkillCastHandler.SLOT_COUNT; i++) {
                Identifier skill = handler.getSkill(i);
                // The selected slot is prefixed with "> " and the others with two spaces, so the
                // numbers line up.
                String marker = i == handler.getSelectedSlot() ? "> " : "  ";
                // Empty slots are printed as "-".
                context.getSource().sendSystemMessage(Component.literal(marker + i + ": " + (skill == null ? "-" : skill.toString())));
            }
        }
        // Always returns 1, however many players were listed.
        return 1;
    }
}
