/*
 * Builds the command tree for an admin command with four subcommands, each acting on one target
 * player's inner world plot. The grow and settier branches both end in apply, which loads or
 * creates the plot, refuses any tier not above the current one, then calls InnerWorld.raiseTier
 * and reports the new radius. The debug branch relays InnerWorldDebug.report line by line. The
 * info branch reads the plot without creating one, so asking about a player with no plot sends a
 * failure. The grow, settier and info handlers return 1 when they act and 0 when they refuse.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorld;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldDebug;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldGrowth;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldPlots;

/**
 * {@code /innerworld} — admin control over a player's inner world plot (see {@link InnerWorldPlots}).
 *
 * <ul>
 *     <li>{@code /innerworld grow <player> [tiers]} — raise {@code <player>}'s inner world by one tier,
 *         or by {@code [tiers]}</li>
 *     <li>{@code /innerworld settier <player> <tier>} — jump straight to an exact tier (tiers only go up)</li>
 *     <li>{@code /innerworld debug <player>} — print the debug report for the player's inner world</li>
 *     <li>{@code /innerworld info <player>} — tier, plot index, built radius, growth state and whether
 *         the player is currently inside</li>
 * </ul>
 */
public final class InnerWorldCommand {

  /**
   * Holds only static builders and handlers, so it is never instantiated.
   */
  private InnerWorldCommand() {}

  /**
   * A bare grow adds one tier, and the optional tiers argument accepts 1 to 64. The settier tier
   * argument accepts 0 to 64, but apply still rejects any value not above the plot's current tier.
   */
  public static LiteralArgumentBuilder<CommandSourceStack> build() {
    return Commands.literal("innerworld")
        .then(
            Commands.literal("grow")
                .then(
                    Commands.argument("player", EntityArgument.player())
                        .executes(
                            ctx ->
                                grow(
                                    ctx.getSource(),
                                    EntityArgument.getPlayer(ctx, "player"),
                                    1))
                        .then(
                            Commands.argument(
                                    "tiers", IntegerArgumentType.integer(1, 64))
                                .executes(
                                    ctx ->
                                        grow(
                                            ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "player"),
                                            IntegerArgumentType.getInteger(ctx, "tiers"))))))
        .then(
            Commands.literal("settier")
                .then(
                    Commands.argument("player", EntityArgument.player())
                        .then(
                            Commands.argument(
                                    "tier", IntegerArgumentType.integer(0, 64))
                                .executes(
                                    ctx ->
                                        setTier(
                                            ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "player"),
                                            IntegerArgumentType.getInteger(ctx, "tier"))))))
        .then(
            Commands.literal("debug")
                .then(
                    Commands.argument("player", EntityArgument.player())
                        .executes(
                            ctx -> {
                              ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                              // Sends one chat message per report line, with broadcasting off, so
                              // only the caller sees the report.
                              for (String line : InnerWorldDebug.report(target)) {
                                ctx.getSource().sendSuccess(() -> Component.literal(line), false);
                              }
                              // Returns 1 however many lines the report held, including none.
                              return 1;
                            })))
        .then(
            Commands.literal("info")
                .then(
                    Commands.argument("player", EntityArgument.player())
                        .executes(
                            ctx ->
                                info(
                                    ctx.getSource(),
                                    EntityArgument.getPlayer(ctx, "player")))));
  }

  /**
   * Turns a relative request into an absolute tier: a plot at tier 3 grown by 2 sends 5 to apply,
   * which fetches the plot again itself.
   */
  private static int grow(CommandSourceStack source, ServerPlayer target, int tiers) {
    InnerWorldPlots.Plot plot = InnerWorldPlots.getOrCreate(target.getUUID());
    return apply(source, target, plot.tier + tiers);
  }

  /**
   * Takes an absolute target rather than a delta. On a tier-3 plot, settier 5 raises it by two
   * tiers, while on a tier-7 plot it is refused.
   */
  private static int setTier(CommandSourceStack source, ServerPlayer target, int tier) {
    InnerWorldPlots.getOrCreate(target.getUUID());
    return apply(source, target, tier);
  }

  private static int apply(CommandSourceStack source, ServerPlayer target, int newTier) {
    InnerWorldPlots.Plot plot = InnerWorldPlots.getOrCreate(target.getUUID());
    // An equal or lower tier changes nothing and returns 0. For example, settier 4 on a tier-4
    // plot fails.
    if (newTier <= plot.tier) {
      source.sendFailure(
          Component.literal(
              target.getName().getString()
                  + "'s inner world is already tier "
                  + plot.tier
                  + " (tiers only go up)."));
      return 0;
    }
    // After raiseTier, the message reads plot.tier rather than newTier, so both the tier and the
    // radius shown are whatever the plot holds once raiseTier returns.
    InnerWorld.raiseTier(target, newTier);
    int radius = InnerWorld.radiusChunksForTier(plot.tier);
    // Passing true lets the server relay this success to other operators as admin feedback.
    source.sendSuccess(
        () ->
            Component.literal(
                target.getName().getString()
                    + "'s inner world raised to tier "
                    + plot.tier
                    + " ("
                    + radius
                    + "-chunk radius, growing in the background)."),
        true);
    return 1;
  }

  private static int info(CommandSourceStack source, ServerPlayer target) {
    // Uses get rather than getOrCreate, so asking for info never creates a plot as a side effect.
    InnerWorldPlots.Plot plot = InnerWorldPlots.get(target.getUUID());
    if (plot == null) {
      source.sendFailure(
          Component.literal(target.getName().getString() + " has no inner world yet."));
      return 0;
    }
    int targetRadius = InnerWorld.radiusChunksForTier(plot.tier);
    // Shows "growing" only when the player is queued in InnerWorldGrowth and the built radius
    // still trails the tier's radius. If the tier radius is 6 and 4 chunks are built, the tag
    // shows; once the built radius reaches 6, the tag disappears even while the player is still
    // queued.
    boolean growing =
        InnerWorldGrowth.isQueued(target.getUUID()) && plot.generatedRadius < targetRadius;
    // A non-null plot.session is what adds the "currently inside" suffix.
    source.sendSuccess(
        () ->
            Component.literal(
                target.getName().getString()
                    + ": plot #"
                    + plot.index
                    + ", tier "
                    + plot.tier
                    + ", built radius "
                    + plot.generatedRadius
                    + "/"
                    + targetRadius
                    + " chunks"
                    + (growing ? " (growing)" : "")
                    + (plot.session != null ? ", currently inside" : "")),
        false);
    return 1;
  }
}
