/*
 * Supplies the add, remove and list subcommand builders for a parent command to attach. Each takes
 * an entity selector and works on every living entity it matches through
 * AscensionOriginSourceHelper. Entities that are not living are dropped silently by getTargets.
 * Grants and removals go through COMMAND_OWNER. The add and remove handlers return how many
 * entities were changed, so a return of 0 marks a failed request.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

public class SkillGrantCommand {

    /**
     * Owner passed to addSkill and removeSkill, so skills this command grants are recorded under
     * the ascension:command owner.
     */
    public static final Identifier COMMAND_OWNER = Identifier.fromNamespaceAndPath("ascension", "command");

    public static LiteralArgumentBuilder<CommandSourceStack> buildAdd() {
        // Suggests every key in the skill registry taken from the source's registry access.
        // Suggestions do not limit what can be typed, so add checks the id again before granting.
        return Commands.literal("add").then(Commands.argument("targets", EntityArgument.entities()).then(
                Commands.argument("skill", IdentifierArgument.id()).suggests((commandContext, builder) -> SharedSuggestionProvider.suggestResource(
                        CoreRegistries.SKILL_REGISTRY.get(commandContext.getSource().registryAccess()).keySet(), builder
                )).executes(SkillGrantCommand::add)
        ));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> buildRemove() {
        // Suggests only skills the selected targets already hold, via suggestHeldSkills.
        return Commands.literal("remove").then(Commands.argument("targets", EntityArgument.entities()).then(
                Commands.argument("skill", IdentifierArgument.id()).suggests(SkillGrantCommand::suggestHeldSkills).executes(SkillGrantCommand::remove)
        ));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> buildList() {
        return Commands.literal("list").then(Commands.argument("targets", EntityArgument.entities()).executes(SkillGrantCommand::list));
    }

    private static List<LivingEntity> getTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The list can come back empty when the selector matched only non-living entities. The
        // handlers then act on nothing.
        List<LivingEntity> targets = new ArrayList<>();
        for (Entity target : EntityArgument.getEntities(context, "targets")) {
            if (target instanceof LivingEntity livingEntity) {
                targets.add(livingEntity);
            }
        }
        return targets;
    }

    /**
     * Runs while the command is still being typed. If the selector cannot be resolved yet, it
     * offers no suggestions instead of throwing, and the set merges skills shared by several
     * targets into one entry.
     */
    private static CompletableFuture<Suggestions> suggestHeldSkills(final CommandContext<CommandSourceStack> context, final SuggestionsBuilder suggestionsBuilder) {
        Collection<LivingEntity> targets;
        try {
            targets = getTargets(context);
        } catch (CommandSyntaxException exception) {
            return suggestionsBuilder.buildFuture();
        }
        Set<Identifier> skills = new HashSet<>();
        for (LivingEntity target : targets) {
            skills.addAll(AscensionOriginSourceHelper.getSkills(AscensionOriginSourceHelper.getEntitySource(target)));
        }
        return SharedSuggestionProvider.suggestResource(skills, suggestionsBuilder);
    }

    private static int add(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier skill = IdentifierArgument.getId(context, "skill");
        // An id missing from the skill registry stops the command before any entity is touched.
        if (CoreRegistries.safeAccess(CoreRegistries.SKILL_REGISTRY, skill, context.getSource().registryAccess()) == null) {
            context.getSource().sendFailure(Component.literal("Unknown skill " + skill));
            return 0;
        }
        int added = 0;
        for (LivingEntity target : getTargets(context)) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(target);
            // Counts only entities for which addSkill reports success. If two of three targets
            // succeed, two messages are sent and 2 is returned, and only a total of 0 triggers the
            // failure message.
            if (AscensionOriginSourceHelper.addSkill(source, skill, COMMAND_OWNER)) {
                added++;
                context.getSource().sendSuccess(() -> Component.literal("Gave " + skill + " to ").append(target.getName()), true);
            }
        }
        if (added == 0) {
            context.getSource().sendFailure(Component.literal("Could not give skill " + skill));
        }
        return added;
    }

    private static int remove(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier skill = IdentifierArgument.getId(context, "skill");
        int removed = 0;
        // Unlike add, remove does no registry check, so an id no longer in the registry can still
        // be passed to removeSkill.
        for (LivingEntity target : getTargets(context)) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(target);
            if (AscensionOriginSourceHelper.removeSkill(source, skill, COMMAND_OWNER)) {
                removed++;
                context.getSource().sendSuccess(() -> Component.literal("Removed " + skill + " from ").append(target.getName()), true);
            }
        }
        if (removed == 0) {
            // Sent only when no target had the skill removed under COMMAND_OWNER.
            context.getSource().sendFailure(Component.literal("Skill " + skill + " was not removed (not held, or it still has other owners)"));
        }
        return removed;
    }

    private static int list(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Prints one header per living target, then one line per skill instance showing its
        // display name and id. It returns 1 even when the selector matched no living entity.
        for (LivingEntity target : getTargets(context)) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(target);
            context.getSource().sendSystemMessage(Component.literal("===Skills (").append(target.getName()).append(Component.literal(")===")));
            for (SkillInstance<?> instance : AscensionOriginSourceHelper.getSkillInstances(source)) {
                context.getSource().sendSystemMessage(
                        Component.empty()
                                .append(instance.getSkill().getName())
                                .append(Component.literal(" [" + instance.getSkillId() + "]"))
                );
            }
        }
        return 1;
    }
}
