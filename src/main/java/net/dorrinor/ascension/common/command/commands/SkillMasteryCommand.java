/*
 * Builds the mastery command on top of SkillProgressionService. Without set, it prints each living
 * target's snapshot of one skill. With set, it writes the trained level for every living target
 * and then prints again through show. Non-living entities in the selector are skipped without a
 * message, and the result is the number of targets shown or changed.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.skill.SkillProgressionService;
import net.dorrinor.ascension.api.ascension.core.skill.SkillProgressionSnapshot;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * "mastery": shows the progression of a held skill, or sets its trained level.
 */
public class SkillMasteryCommand {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("mastery").then(Commands.argument("targets", EntityArgument.entities()).then(
                Commands.argument("skill", IdentifierArgument.id())
                        .executes(SkillMasteryCommand::show)
                        .then(Commands.literal("set").then(Commands.argument("level", IntegerArgumentType.integer(0))
                                .executes(SkillMasteryCommand::set)))));
    }

    private static int show(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier skill = IdentifierArgument.getId(context, "skill");
        int shown = 0;
        for (Entity entity : EntityArgument.getEntities(context, "targets")) {
            if (!(entity instanceof LivingEntity target)) continue;
            // A null snapshot means the target has no progressing skill under that id, so the
            // target is reported and skipped.
            SkillProgressionSnapshot snapshot = SkillProgressionService.snapshot(AscensionOriginSourceHelper.getEntitySource(target), skill);
            if (snapshot == null) {
                context.getSource().sendFailure(Component.literal(skill + " is not a progressing skill held by ").append(target.getName()));
                continue;
            }
            shown++;
            // Prints the trained and effective progression, the accessible cap and the experience
            // exactly as the snapshot holds them.
            context.getSource().sendSystemMessage(Component.literal(skill + " (").append(target.getName()).append(Component.literal(
                    "): trained " + snapshot.trainedProgression() + ", effective " + snapshot.effectiveProgression()
                            + ", cap " + snapshot.accessibleCap() + ", experience " + snapshot.experience())));
        }
        return shown;
    }

    private static int set(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier skill = IdentifierArgument.getId(context, "skill");
        int level = IntegerArgumentType.getInteger(context, "level");
        int changed = 0;
        for (Entity entity : EntityArgument.getEntities(context, "targets")) {
            if (!(entity instanceof LivingEntity target)) continue;
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(target);
            // Targets for which setTrainedProgression returns false get no message of their own;
            // only the total is checked below.
            if (SkillProgressionService.setTrainedProgression(source, skill, level)) changed++;
        }
        // A failure is sent only when no target changed; partial success goes on to show.
        if (changed == 0) {
            context.getSource().sendFailure(Component.literal("No target holds the progressing skill " + skill));
            return 0;
        }
        // show reuses the same context, so it reads the skill and targets again and prints every
        // living target. Targets that set skipped come out as failures there. The count show
        // returns is discarded in favour of changed.
        show(context);
        return changed;
    }
}
