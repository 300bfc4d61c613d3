/*
 * Builds the effect command as a thin front for SkillEffectService. apply checks the id with
 * exists, then applies the effect to each living target with a duration of at least one tick and
 * an optional non-negative potency, counting the targets it succeeded on. clear passes either a
 * specific id or null for all effects to the service, and adds up the counts it returns.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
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
import net.dorrinor.ascension.impl.core.effect.SkillEffectService;

import org.jspecify.annotations.Nullable;

/**
 * "effect": puts a skill effect on living targets for some ticks at a potency (1 when left out),
 * or clears one or all of their skill effects.
 */
public class EffectCommand {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("effect")
                .then(Commands.literal("apply").then(Commands.argument("targets", EntityArgument.entities()).then(
                        Commands.argument("effect", IdentifierArgument.id())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(SkillEffectService.effects(), builder))
                                .then(Commands.argument("duration", IntegerArgumentType.integer(1))
                                        .executes(context -> apply(context, 1.0F))
                                        .then(Commands.argument("potency", FloatArgumentType.floatArg(0.0F))
                                                .executes(context -> apply(context, FloatArgumentType.getFloat(context, "potency"))))))))
                .then(Commands.literal("clear").then(Commands.argument("targets", EntityArgument.entities())
                        .executes(context -> clear(context, null))
                        .then(Commands.argument("effect", IdentifierArgument.id())
                                .executes(context -> clear(context, IdentifierArgument.getId(context, "effect"))))));
    }

    /**
     * Non-living entities matched by the selector are dropped, so they are neither counted nor
     * sent a message.
     */
    private static List<LivingEntity> getTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        List<LivingEntity> targets = new ArrayList<>();
        for (Entity target : EntityArgument.getEntities(context, "targets")) {
            if (target instanceof LivingEntity livingEntity) targets.add(livingEntity);
        }
        return targets;
    }

    private static int apply(CommandContext<CommandSourceStack> context, float potency) throws CommandSyntaxException {
        Identifier effect = IdentifierArgument.getId(context, "effect");
        // An unknown id stops the whole command before any target is touched.
        if (!SkillEffectService.exists(effect)) {
            context.getSource().sendFailure(Component.literal("Unknown skill effect " + effect));
            return 0;
        }
        int duration = IntegerArgumentType.getInteger(context, "duration");
        Entity sourceEntity = context.getSource().getEntity();
        int applied = 0;
        for (LivingEntity target : getTargets(context)) {
            // The caster UUID is the command's entity, or the target itself when no entity runs
            // the command (for example the console), so a UUID is always supplied; the fourth
            // argument is always null from here.
            if (SkillEffectService.apply(target, effect, sourceEntity == null ? target.getUUID() : sourceEntity.getUUID(),
                    null, duration, potency)) {
                applied++;
                context.getSource().sendSuccess(() -> Component.literal("Applied " + effect + " to ").append(target.getName()), true);
            }
        }
        // Targets for which apply returns false add nothing to the count and get no message.
        return applied;
    }

    private static int clear(CommandContext<CommandSourceStack> context, @Nullable Identifier effect) throws CommandSyntaxException {
        int removed = 0;
        for (LivingEntity target : getTargets(context)) {
            removed += SkillEffectService.clear(target, effect);
        }
        // removed is copied into a final local because the lambda below cannot capture a variable
        // that was reassigned.
        int count = removed;
        // Success is reported even when nothing was cleared, with a count of 0.
        context.getSource().sendSuccess(() -> Component.literal("Cleared " + count + " skill effect(s)"), true);
        return removed;
    }
}
