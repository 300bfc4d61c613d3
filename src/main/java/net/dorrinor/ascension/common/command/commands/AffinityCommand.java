/*
 * Builds a command that reports a living entity's effective affinity for one path or for every
 * registered path. buildAs lets the same tree be attached under any literal name, and both forms
 * end in show. show checks that the target is living and the path is known, then prints a header
 * and one line per path from PathInteractionUtil. The command's result is the number of paths
 * printed, or 0 on failure.
 */
package net.dorrinor.ascension.common.command.commands;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.util.PathInteractionUtil;

/**
 * Shows an entity's effective path affinity (its affinity bonus on the path, raised or lowered by
 * the affinities of interacting paths).
 */
public class AffinityCommand {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return buildAs("affinity");
    }

    /**
     * "<name> <target>" lists every path; "<name> <target> <path>" one path.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildAs(String name) {
        return Commands.literal(name)
                .then(Commands.argument("target", EntityArgument.entity())
                        .executes(context -> show(context, null))
                        .then(Commands.argument("path", IdentifierArgument.id())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                        CoreRegistries.PATH_REGISTRY.get(context.getSource().registryAccess()).keySet(), builder))
                                .executes(context -> show(context, IdentifierArgument.getId(context, "path")))));
    }

    private static int show(CommandContext<CommandSourceStack> context, Identifier path) throws CommandSyntaxException {
        Entity target = EntityArgument.getEntity(context, "target");
        // A target that is not living is refused with result 0 before any path is looked at.
        if (!(target instanceof LivingEntity living)) {
            context.getSource().sendFailure(Component.literal("Affinity is only held by living entities"));
            return 0;
        }
        var paths = CoreRegistries.PATH_REGISTRY.get(context.getSource().registryAccess());
        // Without the path argument, path is null and this check is skipped.
        if (path != null && !paths.containsKey(path)) {
            context.getSource().sendFailure(Component.literal("Unknown path " + path));
            return 0;
        }
        // When listing every path, they are sorted by identifier so the output order stays the
        // same between runs.
        List<Identifier> shown = path != null ? List.of(path) : paths.keySet().stream().sorted().toList();
        context.getSource().sendSystemMessage(Component.literal("===Affinity (").append(target.getName()).append(Component.literal(")===")));
        for (Identifier id : shown) {
            double affinity = PathInteractionUtil.getEffectiveAffinity(living, id);
            context.getSource().sendSystemMessage(Component.literal("  " + id + ": " + ViewStats.format(affinity)));
        }
        // The result counts the lines printed: 1 for a single path, or the registry's size for the
        // full listing.
        return shown.size();
    }
}
