/*
 * Builds the cultivation command tree and the inspect cultivation node, all working on living
 * entities through AscensionOriginSourceHelper. Each executor reads the path id, validates it
 * against the path registry with checkPath, then loops over the living targets, counting successes
 * and reporting each one; the count becomes the command result. Paths are added and removed under
 * the COMMAND_OWNER id, so grants made here sit beside those of other owners. livingTargets,
 * checkPath and describe are package-visible and also used by RealmTravelCommand.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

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
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationInstance;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.path.simple.SimplePath;
import net.dorrinor.ascension.impl.core.path.simple.SimplePathData;
import net.dorrinor.ascension.util.CultivationUtil;

/**
 * Gives and takes paths, sets and adds cultivation progress, and shows an entity's cultivation.
 * Paths given here are owned by the command, so removing takes only the command's claim away.
 */
public class CultivationCommand {

    /**
     * Owner id recorded with every path given here. Removal passes the same id, so it can only
     * withdraw grants made under this owner.
     */
    public static final Identifier COMMAND_OWNER = Identifier.fromNamespaceAndPath("ascension", "command");

    /**
     * Reads the path registry on every suggestion request, so keys from data packs that were
     * loaded later are offered too.
     */
    private static final SuggestionProvider<CommandSourceStack> ALL_PATHS = (context, builder) -> SharedSuggestionProvider.suggestResource(
            CoreRegistries.PATH_REGISTRY.get(context.getSource().registryAccess()).keySet(), builder);

    /**
     * cultivation path add|remove <targets> <path>; cultivation progress set|add <targets> <path> <amount>.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // amount uses floatArg(0), so negative values are rejected at parse time. The set and add
        // branches share the same argument chain and differ only in the flag passed to progress.
        return Commands.literal("cultivation")
                .then(Commands.literal("path")
                        .then(Commands.literal("add").then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("path", IdentifierArgument.id()).suggests(ALL_PATHS).executes(CultivationCommand::addPath))))
                        .then(Commands.literal("remove").then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("path", IdentifierArgument.id()).suggests(ALL_PATHS).executes(CultivationCommand::removePath)))))
                .then(Commands.literal("progress")
                        .then(Commands.literal("set").then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("path", IdentifierArgument.id()).suggests(ALL_PATHS)
                                        .then(Commands.argument("amount", FloatArgumentType.floatArg(0))
                                                .executes(context -> progress(context, true))))))
                        .then(Commands.literal("add").then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("path", IdentifierArgument.id()).suggests(ALL_PATHS)
                                        .then(Commands.argument("amount", FloatArgumentType.floatArg(0))
                                                .executes(context -> progress(context, false)))))));
    }

    /**
     * inspect cultivation <target>: every path with its realm, progress and running tribulation.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildInspect() {
        return Commands.literal("cultivation")
                .then(Commands.argument("target", EntityArgument.entity()).executes(CultivationCommand::inspect));
    }

    /**
     * Non-living entities such as dropped items are skipped without a message, so a selector that
     * matches only those gives an empty list and a result of 0.
     */
    static List<LivingEntity> livingTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        List<LivingEntity> targets = new ArrayList<>();
        for (Entity entity : EntityArgument.getEntities(context, "targets")) {
            if (entity instanceof LivingEntity living) targets.add(living);
        }
        return targets;
    }

    /**
     * Refuses an id that names no path, sending the failure; returns whether it is known.
     */
    static boolean checkPath(CommandContext<CommandSourceStack> context, Identifier path) {
        // A null from safeAccess is the only sign of an unknown id.
        if (CoreRegistries.safeAccess(CoreRegistries.PATH_REGISTRY, path, context.getSource().registryAccess()) != null) return true;
        context.getSource().sendFailure(Component.literal("Unknown path " + path));
        return false;
    }

    private static int addPath(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier path = IdentifierArgument.getId(context, "path");
        if (!checkPath(context, path)) return 0;
        int added = 0;
        for (LivingEntity target : livingTargets(context)) {
            // The boolean from addPath decides both the count and whether a message is sent; a
            // target that returns false gets no message of its own.
            if (AscensionOriginSourceHelper.addPath(AscensionOriginSourceHelper.getEntitySource(target), path, COMMAND_OWNER)) {
                added++;
                context.getSource().sendSuccess(() -> Component.literal("Gave path " + path + " to ").append(target.getName()), true);
            }
        }
        // One summary failure is sent only when no target took the path, for example when the
        // selector matched only non-living entities.
        if (added == 0) context.getSource().sendFailure(Component.literal("Could not give path " + path));
        return added;
    }

    private static int removePath(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier path = IdentifierArgument.getId(context, "path");
        // There is no registry check here: an unknown id simply removes nothing and ends in the
        // failure message below.
        int removed = 0;
        for (LivingEntity target : livingTargets(context)) {
            // Only the COMMAND_OWNER claim is withdrawn; the count grows only when the helper
            // reports true.
            if (AscensionOriginSourceHelper.removePath(AscensionOriginSourceHelper.getEntitySource(target), path, COMMAND_OWNER)) {
                removed++;
                context.getSource().sendSuccess(() -> Component.literal("Removed path " + path + " from ").append(target.getName()), true);
            }
        }
        if (removed == 0) context.getSource().sendFailure(Component.literal("Path " + path + " was not removed (not held, or it still has other owners)"));
        return removed;
    }

    /**
     * Set stores the amount clamped to the realm's maximum (no breakthrough); add cultivates, which
     * breaks through when the realm fills.
     */
    private static int progress(CommandContext<CommandSourceStack> context, boolean set) throws CommandSyntaxException {
        Identifier path = IdentifierArgument.getId(context, "path");
        // The float argument is widened to double for the path API.
        double amount = FloatArgumentType.getFloat(context, "amount");
        if (!checkPath(context, path)) return 0;
        int changed = 0;
        for (LivingEntity target : livingTargets(context)) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(target);
            PathInstance<?> instance = AscensionOriginSourceHelper.getPathInstance(source, path);
            // A target that does not hold the path is reported and skipped; the other targets
            // still run.
            if (instance == null) {
                context.getSource().sendFailure(target.getName().copy().append(Component.literal(" does not cultivate " + path)));
                continue;
            }
            boolean done;
            if (set) {
                // Set works only on instances that as() turns into SimplePath. For any other path
                // as() returns null, and the target is counted as not done.
                PathInstance<SimplePathData> simple = instance.as(SimplePath.class);
                done = simple != null;
                if (simple != null) {
                    // The realm's maximum is passed in for clamping: setting 500 on a realm capped
                    // at 200 stores 200, with no breakthrough.
                    simple.getData().setProgressFromCommand(amount, simple.getMaxProgress());
                    // The data is edited directly here, so the path has to be flagged dirty on the
                    // source explicitly.
                    AscensionOriginSourceHelper.markPathDirty(source, path);
                }
            } else {
                // cultivate receives null as its fifth argument along with the raw amount, and its
                // boolean result decides success.
                done = CultivationUtil.cultivate(target, source, path, instance, null, amount);
            }
            if (done) {
                changed++;
                // describe reads the instance after the change, so the message shows the new realm
                // and progress.
                context.getSource().sendSuccess(() -> target.getName().copy().append(Component.literal(" " + path + ": "
                        + describe(instance))), true);
            } else {
                context.getSource().sendFailure(target.getName().copy().append(Component.literal(" cannot progress on " + path)));
            }
        }
        return changed;
    }

    /**
     * Joins the realm's display name, the realm's asSalt value in parentheses, and progress over
     * maximum progress, both formatted by ViewStats.
     */
    static String describe(PathInstance<?> instance) {
        return instance.getPath().getRealmName(instance.getCurrentMajorRealm(), instance.getCurrentMinorRealm()).getString()
                + " (" + instance.getCurrentRealm().asSalt() + "), progress " + ViewStats.format(instance.getProgress())
                + " / " + ViewStats.format(instance.getMaxProgress());
    }

    private static int inspect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Entity target = EntityArgument.getEntity(context, "target");
        // A non-living target and a living one whose source lookup gives null both end in the
        // failure below.
        OriginSource source = target instanceof LivingEntity living ? AscensionOriginSourceHelper.getEntitySource(living) : null;
        if (source == null) {
            context.getSource().sendFailure(Component.literal("No cultivation data on ").append(target.getName()));
            return 0;
        }
        context.getSource().sendSystemMessage(Component.literal("===Cultivation (").append(target.getName()).append(Component.literal(")===")));
        for (PathInstance<?> instance : AscensionOriginSourceHelper.getPathInstances(source)) {
            context.getSource().sendSystemMessage(Component.empty().append(instance.getName())
                    .append(Component.literal(" [" + instance.getPathId() + "] " + describe(instance))));
            PathInstance<SimplePathData> simple = instance.as(SimplePath.class);
            // Only SimplePath instances can report a tribulation; the cast of getPath is reached
            // only after as() returned a non-null instance.
            TribulationInstance<?> tribulation = simple == null ? null : ((SimplePath) simple.getPath()).getActiveTribulation(simple.getData());
            if (tribulation != null) {
                context.getSource().sendSystemMessage(Component.literal("  tribulation: " + tribulation.getTribulationId() + " (" + tribulation.getId() + ")"));
            }
        }
        // Returns 1 however many paths were listed, including none.
        return 1;
    }
}
