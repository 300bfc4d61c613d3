// Stand-in for the game's own commands (the game can't be had here): summon, give, setblock and kill in their plainest form.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.EventHooks;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public final class HostCommands {
    private HostCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Takes a plain id and absolute coordinates, unlike the game's summon, which also accepts
        // relative coordinates and starting data.
        dispatcher.register(Commands.literal("summon")
                .then(Commands.argument("entity", IdentifierArgument.id())
                        .executes(c -> summon(c, c.getSource().getPosition()))
                        .then(Commands.argument("x", FloatArgumentType.floatArg())
                                .then(Commands.argument("y", FloatArgumentType.floatArg())
                                        .then(Commands.argument("z", FloatArgumentType.floatArg())
                                                .executes(c -> summon(c, new Vec3(FloatArgumentType.getFloat(c, "x"),
                                                        FloatArgumentType.getFloat(c, "y"), FloatArgumentType.getFloat(c, "z")))))))));
        // No upper limit on the count here, unlike the game's give, which refuses counts above a
        // fixed number of stacks.
        dispatcher.register(Commands.literal("give")
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", IdentifierArgument.id())
                                .executes(c -> give(c, 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        // Absolute coordinates only, and always a plain replace, unlike the game's setblock, which
        // takes relative coordinates and a mode.
        dispatcher.register(Commands.literal("setblock")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("block", IdentifierArgument.id()).executes(HostCommands::setBlock))))));
        dispatcher.register(Commands.literal("kill")
                .executes(c -> kill(c.getSource(), java.util.List.of(c.getSource().getEntityOrException())))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));
    }

    private static int summon(CommandContext<CommandSourceStack> context, Vec3 pos) {
        Identifier id = IdentifierArgument.getId(context, "entity");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        Entity entity = type == null ? null : type.create(context.getSource().getLevel(), EntitySpawnReason.COMMAND);
        if (entity == null) {
            context.getSource().sendFailure(Component.literal("Unable to summon entity " + id));
            return 0;
        }
        entity.snapTo(pos.x, pos.y, pos.z);
        if (entity instanceof Mob mob) {
            ServerLevel level = context.getSource().getLevel();
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.COMMAND, null);
        }
        context.getSource().getLevel().addFreshEntity(entity);
        context.getSource().sendSuccess(() -> Component.literal("Summoned new " + id + " (" + entity.getUUID() + ")"), true);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        Identifier id = IdentifierArgument.getId(context, "item");
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) {
            context.getSource().sendFailure(Component.literal("Unknown item " + id));
            return 0;
        }
        // In stacks of the item's max stack size, as many as the count needs.
        int maxStackSize = new ItemStack(item).getMaxStackSize();
        int given = 0;
        for (ServerPlayer player : EntityArgument.getPlayers(context, "targets")) {
            for (int remaining = count; remaining > 0; remaining -= maxStackSize) {
                // What the inventory can't take is lost here, unlike the game's give, which drops
                // the remainder as an item at the player.
                player.getInventory().add(new ItemStack(item, Math.min(maxStackSize, remaining)));
            }
            given++;
        }
        context.getSource().sendSuccess(() -> Component.literal("Gave " + count + " " + id), true);
        return given;
    }

    private static int setBlock(CommandContext<CommandSourceStack> context) {
        Identifier id = IdentifierArgument.getId(context, "block");
        Block block = BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        if (block == null) {
            context.getSource().sendFailure(Component.literal("Unknown block " + id));
            return 0;
        }
        BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(context, "x"), IntegerArgumentType.getInteger(context, "y"),
                IntegerArgumentType.getInteger(context, "z"));
        context.getSource().getLevel().setBlockAndUpdate(pos, block.defaultBlockState());
        context.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }

    private static int kill(CommandSourceStack source, java.util.Collection<? extends Entity> targets) {
        for (Entity entity : targets) entity.kill(source.getLevel());
        source.sendSuccess(() -> Component.literal("Killed " + targets.size() + " entities"), true);
        return targets.size();
    }
}
