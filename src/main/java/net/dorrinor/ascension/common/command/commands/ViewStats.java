/*
 * Prints every stat in the stat registry, each with the value a living entity's origin source
 * reports for it, one chat line per stat. The command tree passes either the executor or a
 * selected entity to show. Show turns each value into text through format.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.zenithlib.common.ZenithRegistries;
import net.dorrinor.zenithlib.stats.Stat;

/**
 * Shows the stats of an entity's origin source: every registered stat with its current value.
 */
public class ViewStats {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return buildAs("stats");
    }

    /**
     * "<name>" shows the executing entity's stats, "<name> <target>" another entity's.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildAs(String name) {
        // Without a target the executor must be an entity; getEntityOrException throws a command
        // error when the command runs from the console.
        return Commands.literal(name)
                .executes(context -> show(context, context.getSource().getEntityOrException()))
                .then(Commands.argument("target", EntityArgument.entity())
                        .executes(context -> show(context, EntityArgument.getEntity(context, "target"))));
    }

    private static int show(CommandContext<CommandSourceStack> context, Entity target) throws CommandSyntaxException {
        // Entities that are not living, and living ones without an origin source, both get this
        // failure and return 0.
        OriginSource source = target instanceof LivingEntity living ? AscensionOriginSourceHelper.getEntitySource(living) : null;
        if (source == null) {
            context.getSource().sendFailure(Component.literal("No cultivation data on ").append(target.getName()));
            return 0;
        }
        context.getSource().sendSystemMessage(Component.literal("===Stats (").append(target.getName()).append(Component.literal(")===")));
        // Registry keys are mapped to their identifiers and sorted, so the stats always come out
        // in the same alphabetical order.
        for (Map.Entry<Identifier, Stat> entry : ZenithRegistries.STAT_REGISTRY.entrySet().stream()
                .map(e -> Map.entry(e.getKey().identifier(), e.getValue())).sorted(Map.Entry.comparingByKey()).toList()) {
            context.getSource().sendSystemMessage(Component.literal("  " + entry.getKey() + ": " + format(source.getStat(entry.getValue()))));
        }
        return 1;
    }

    static String format(double value) {
        // Whole numbers print without decimals and others with two: 12.0 gives "12" and 3.14159
        // gives "3.14". Locale.ROOT keeps the dot as the decimal separator whatever the server's
        // locale.
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(java.util.Locale.ROOT, "%.2f", value);
    }
}
