/*
 * Builds the ascend and descend commands through one shared tree, differing only in the direction
 * flag. travel reuses the path check, target filter and describe from CultivationCommand. For each
 * target it works out a destination realm with destination, then calls handleRealmChange on the
 * instance and marks the path dirty. The result counts the targets actually moved; targets without
 * the path, or already at the end, are reported and skipped.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.PathData;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Moves a path up or down by whole realm steps, as a breakthrough (or its undoing) would: the realm
 * change runs the path's actions and the handlers of techniques and golden cores.
 */
public class RealmTravelCommand {

    public static LiteralArgumentBuilder<CommandSourceStack> buildAscend() {
        return build("ascend", true);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> buildDescend() {
        return build("descend", false);
    }

    /**
     * "<name> <targets> <path> [steps]", one step by default.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String name, boolean up) {
        // steps must be at least 1, and leaving it out passes 1.
        return Commands.literal(name).then(Commands.argument("targets", EntityArgument.entities())
                .then(Commands.argument("path", IdentifierArgument.id())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                CoreRegistries.PATH_REGISTRY.get(context.getSource().registryAccess()).keySet(), builder))
                        .executes(context -> travel(context, up, 1))
                        .then(Commands.argument("steps", IntegerArgumentType.integer(1))
                                .executes(context -> travel(context, up, IntegerArgumentType.getInteger(context, "steps"))))));
    }

    private static int travel(CommandContext<CommandSourceStack> context, boolean up, int steps) throws CommandSyntaxException {
        Identifier path = IdentifierArgument.getId(context, "path");
        if (!CultivationCommand.checkPath(context, path)) return 0;
        int moved = 0;
        for (LivingEntity target : CultivationCommand.livingTargets(context)) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(target);
            PathInstance<?> instance = AscensionOriginSourceHelper.getPathInstance(source, path);
            if (instance == null) {
                context.getSource().sendFailure(target.getName().copy().append(Component.literal(" does not cultivate " + path)));
                continue;
            }
            // The destination is worked out for each target separately, since each may sit at a
            // different realm.
            Realm destination = destination(instance, up, steps);
            if (destination == null) {
                context.getSource().sendFailure(target.getName().copy().append(Component.literal(up
                        ? " is already at the last realm of " + path
                        : " is already at the first realm of " + path)));
                continue;
            }
            // handleRealmChange runs before markPathDirty, so the dirty flag covers the state left
            // after the realm change.
            instance.handleRealmChange(destination, source);
            AscensionOriginSourceHelper.markPathDirty(source, path);
            moved++;
            context.getSource().sendSuccess(() -> target.getName().copy().append(Component.literal(" " + path + ": "
                    + CultivationCommand.describe(instance))), true);
        }
        return moved;
    }

    /**
     * The realm the given number of steps away, or null when not one step can be taken (past the
     * path's last realm, or below its first). Steps past the end stop at the end.
     */
    private static <D extends PathData> Realm destination(PathInstance<D> instance, boolean up, int steps) {
        // Walks one step at a time and stops at the first step that cannot be taken, so asking for
        // more steps than remain moves as far as possible.
        var path = instance.getPath();
        Realm current = instance.getCurrentRealm();
        Realm target = current;
        for (int i = 0; i < steps; i++) {
            Realm next = up ? Realm.getNext(target, path) : previous(target, path);
            // Any step into a major realm at or above getMaxMajorRealm is refused. With a maximum
            // of 3, going up from the last minor realm of major 2 gives major 3, and the loop
            // stops there.
            if (next == null || next.majorRealm() >= path.getMaxMajorRealm()) break;
            target = next;
        }
        // Returning null when nothing moved, rather than the current realm, is what lets travel
        // send the end-of-path failure.
        return target.equals(current) ? null : target;
    }

    /**
     * Steps down one minor realm, or into the top minor realm of the previous major: from (2, 0)
     * it goes to (1, getMaxMinorRealm(1)). At (0, 0) there is no earlier realm, so it returns
     * null.
     */
    private static Realm previous(Realm realm, net.dorrinor.ascension.api.ascension.core.path.Path<?> path) {
        if (realm.minorRealm() > 0) return Realm.of(realm.majorRealm(), realm.minorRealm() - 1);
        if (realm.majorRealm() <= 0) return null;
        return Realm.of(realm.majorRealm() - 1, path.getMaxMinorRealm(realm.majorRealm() - 1));
    }
}
