/*
 * Inspection command for mobs. It picks a mob from an entity selector, or traces the running
 * player's line of sight, then prints what its configuration holder rolled and what its origin
 * source holds. The configuration part has three outcomes: rolled selections and traits,
 * configured but not yet rolled, or no configuration. Path and skill lines follow in every case,
 * so a mob with no configuration can still list paths and skills.
 */
package net.dorrinor.ascension.common.command.commands.mob;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.EntityHitResult;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.common.command.CommandInspectionTarget;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.MobConfigurationHolder;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.MobConfigurationInstance;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.MobSpawnHelper;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.ResolvedMobTrait;

/**
 * Shows a mob's cultivation: what it rolled from its configuration (pool entries and traits) and
 * the paths, realms and skills its origin source holds.
 */
public final class MobCommands {

    private MobCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return buildAs("inspect");
    }

    /**
     * "<name>" shows the mob the running player looks at within 16 blocks, "<name> <target>" the
     * selected one.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildAs(String literal) {
        return Commands.literal(literal)
                .executes(context -> inspect(context, looked(context)))
                .then(Commands.argument("target", EntityArgument.entity())
                        .executes(context -> inspect(context, EntityArgument.getEntity(context, "target"))));
    }

    /**
     * Returns null when the source is not a player, such as the console, or when nothing within 16
     * blocks passes the mob filter. Inspect turns that null into its failure message.
     */
    private static Entity looked(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) return null;
        EntityHitResult hit = CommandInspectionTarget.find(player, 16.0D, entity -> entity instanceof Mob);
        return hit == null ? null : hit.getEntity();
    }

    private static int inspect(CommandContext<CommandSourceStack> context, Entity target) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // The instanceof test is false for null too, so a missed look and a selected non-mob end
        // in the same failure and return 0.
        if (!(target instanceof Mob mob)) {
            source.sendFailure(Component.literal("Look at a mob within 16 blocks, or supply a mob selector."));
            return 0;
        }
        source.sendSystemMessage(Component.literal("===Mob (").append(mob.getName()).append(Component.literal(")===")));
        // Without a holder, hasConfig tells apart a mob that has a configuration but nothing
        // rolled from a mob with no configuration.
        if (!MobSpawnHelper.hasConfigHolder(mob)) {
            source.sendSystemMessage(Component.literal(MobSpawnHelper.hasConfig(mob)
                    ? "  Configured, not yet rolled" : "  No mob configuration"));
        } else {
            MobConfigurationHolder holder = MobSpawnHelper.getConfigHolder(mob);
            MobConfigurationInstance instance = holder.getConfigurationInstance();
            // Each pool prints the entry it picked. Each trait then prints how many paths and
            // skills its roll carries, such as "Trait x: 2 path(s), 1 skill(s)".
            for (MobConfigurationInstance.PoolSelection selection : instance.getSelections()) {
                source.sendSystemMessage(Component.literal("  Pool " + selection.pool() + ": " + selection.entry()));
            }
            for (ResolvedMobTrait trait : instance.getTraits()) {
                source.sendSystemMessage(Component.literal("  Trait " + trait.trait().id() + ": "
                        + trait.roll().paths().size() + " path(s), " + trait.roll().skills().size() + " skill(s)"));
            }
        }
        OriginSource origin = AscensionOriginSourceHelper.getEntitySource(mob);
        for (PathInstance<?> path : AscensionOriginSourceHelper.getPathInstances(origin)) {
            // Each line shows the realm name followed by the raw major and minor numbers, such as
            // "(2/3), progress 150/1000".
            source.sendSystemMessage(Component.literal("  Path " + path.getPathId() + ": ")
                    .append(path.getPath().getRealmName(path.getCurrentMajorRealm(), path.getCurrentMinorRealm()))
                    .append(Component.literal(" (" + path.getCurrentMajorRealm() + "/" + path.getCurrentMinorRealm()
                            + "), progress " + format(path.getProgress()) + "/" + format(path.getMaxProgress()))));
        }
        for (Identifier skill : AscensionOriginSourceHelper.getSkills(origin)) {
            source.sendSystemMessage(Component.literal("  Skill " + skill));
        }
        // Returns 1 for every mob shown, even one with no configuration, paths or skills.
        return 1;
    }

    private static String format(double value) {
        // Whole values print as integers and others with two decimals in Locale.ROOT: 150.0 gives
        // "150" and 0.5 gives "0.50".
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(java.util.Locale.ROOT, "%.2f", value);
    }
}
