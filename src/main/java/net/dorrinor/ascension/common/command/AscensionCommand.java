/*
 * Builds the single admin command tree rooted at the literal "ascension" and registers it on the
 * server's Brigadier dispatcher. The root node carries the permission check, and every subcommand
 * hangs beneath it, so one gate covers the whole tree. Builders from the command classes are
 * attached either directly under the root or under the group literals "skill", "mobs", "inspect"
 * and "debug". Some builders appear in more than one place, so the same action can be reached by
 * several paths.
 */
package net.dorrinor.ascension.common.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.permissions.Permissions;
import net.dorrinor.ascension.common.command.commands.AffinityCommand;
import net.dorrinor.ascension.common.command.commands.AscensionGive;
import net.dorrinor.ascension.common.command.commands.ChunkCommand;
import net.dorrinor.ascension.common.command.commands.CultivationCommand;
import net.dorrinor.ascension.common.command.commands.EffectCommand;
import net.dorrinor.ascension.common.command.commands.GoldenCoreCommand;
import net.dorrinor.ascension.common.command.commands.InnerWorldCommand;
import net.dorrinor.ascension.common.command.commands.RealmTravelCommand;
import net.dorrinor.ascension.common.command.commands.SkillGrantCommand;
import net.dorrinor.ascension.common.command.commands.SkillMasteryCommand;
import net.dorrinor.ascension.common.command.commands.SlotSkillCommand;
import net.dorrinor.ascension.common.command.commands.TribulationCommand;
import net.dorrinor.ascension.common.command.commands.ViewStats;
import net.dorrinor.ascension.common.command.commands.WorldgenDebugCommand;
import net.dorrinor.ascension.common.command.commands.mob.MobCommands;
import net.dorrinor.ascension.common.command.commands.mob.NpcSocialCommands;

/**
 * Only holds the static registration entry point and cannot be instantiated.
 */
public final class AscensionCommand {

    /**
     * A private constructor keeps callers on the static register method.
     */
    private AscensionCommand() {
    }

    /**
     * Must run while commands are being registered so the dispatcher owns the finished tree. Each
     * builder call happens here in order, and Brigadier keeps children in insertion order, so the
     * order of the then calls sets the order of suggestions and usage listings.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check is on the root literal, so a source without gamemaster permission
        // cannot reach any child, and the children need no checks of their own. Placing the same
        // builder under two parents is allowed because Brigadier keys children by name within each
        // parent. For example, ChunkCommand.buildAs("chunk") gives both "ascension inspect chunk"
        // and "ascension debug chunk". Likewise, WorldgenDebugCommand.build() is reachable at the
        // top level and under "debug". Stats are reachable through ViewStats.build() at the root
        // and through "inspect stats".
        dispatcher.register(
                Commands.literal("ascension")
                        .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(CultivationCommand.build())
                        .then(
                                Commands.literal("skill")
                                        .then(SlotSkillCommand.buildSlot())
                                        .then(SlotSkillCommand.buildUnSlot())
                                        .then(SlotSkillCommand.buildUnslotAlias())
                                        .then(SlotSkillCommand.buildDisplay())
                                        .then(SkillMasteryCommand.build())
                                        .then(SkillGrantCommand.buildAdd())
                                        .then(SkillGrantCommand.buildRemove())
                                        .then(SkillGrantCommand.buildList())
                        )
                        .then(
                                Commands.literal("mobs")
                                        .then(MobCommands.build())
                                        .then(NpcSocialCommands.build())
                                        .then(NpcSocialCommands.affiliation())
                                        .then(NpcSocialCommands.reputation())
                        )
                        .then(ViewStats.build())
                        .then(
                                Commands.literal("inspect")
                                        .then(ViewStats.buildAs("stats"))
                                        .then(MobCommands.buildAs("mob"))
                                        .then(CultivationCommand.buildInspect())
                                        .then(AffinityCommand.buildAs("affinity"))
                                        .then(ChunkCommand.buildAs("chunk"))
                        )
                        .then(
                                Commands.literal("debug")
                                        .then(WorldgenDebugCommand.build())
                                        .then(ChunkCommand.buildAs("chunk"))
                        )
                        .then(TribulationCommand.build())
                        .then(ChunkCommand.build())
                        .then(WorldgenDebugCommand.build())
                        .then(AffinityCommand.build())
                        .then(EffectCommand.build())
                        .then(RealmTravelCommand.buildAscend())
                        .then(RealmTravelCommand.buildDescend())
                        .then(AscensionGive.build())
                        .then(InnerWorldCommand.build())
                        .then(GoldenCoreCommand.build())
        );
    }
}
