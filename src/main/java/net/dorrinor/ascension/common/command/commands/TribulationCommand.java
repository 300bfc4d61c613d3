/*
 * Registers a "tribulation" command whose branches work on running tribulations through the shared
 * TribulationManager and each entity's origin source. The trigger branch takes each selected
 * living target's instance of the named path and asks the path for the tribulation of the current
 * major and minor realm. It checks that this tribulation may start, then starts it and reports the
 * new instance id. List prints that same UUID, and cancel takes it to end one instance.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationInstance;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationManager;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.tribulation.LightningTribulationData;

/**
 * Starts the tribulation of a path's current realm (a manual breakthrough), lists the running
 * tribulations and cancels one.
 */
public class TribulationCommand {

    /**
     * The path argument suggests every key of the path registry from the source's registry access,
     * so the suggestions follow whatever paths the loaded data defines.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("tribulation")
                .then(Commands.literal("trigger").then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("path", IdentifierArgument.id())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                        CoreRegistries.PATH_REGISTRY.get(context.getSource().registryAccess()).keySet(), builder))
                                .executes(TribulationCommand::trigger))))
                .then(Commands.literal("list").executes(TribulationCommand::list))
                .then(Commands.literal("cancel").then(Commands.argument("id", UuidArgument.uuid()).executes(TribulationCommand::cancel)));
    }

    /**
     * Returns how many targets got a tribulation: three selected entities with one refused give 2.
     * It returns 0 when the path check rejects the path before any target is looked at.
     */
    private static int trigger(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier path = IdentifierArgument.getId(context, "path");
        if (!CultivationCommand.checkPath(context, path)) return 0;
        int started = 0;
        // Each target is handled on its own: a refused or failed start sends a failure and
        // continues with the next target rather than ending the command.
        for (LivingEntity target : CultivationCommand.livingTargets(context)) {
            OriginSource source = AscensionOriginSourceHelper.getEntitySource(target);
            PathInstance<?> instance = AscensionOriginSourceHelper.getPathInstance(source, path);
            // A target without an instance of the path gets a null tribulation id, which falls
            // into the same refusal as a realm that has no tribulation.
            Identifier tribulation = instance == null ? null
                    : instance.getPath().getTribulationId(instance.getCurrentMajorRealm(), instance.getCurrentMinorRealm());
            if (tribulation == null || !AscensionOriginSourceHelper.canTriggerPathTribulation(source, path, tribulation)) {
                context.getSource().sendFailure(target.getName().copy().append(Component.literal(
                        " cannot start a tribulation on " + path + " now (it needs a manual tribulation on the realm, full progress and none running)")));
                continue;
            }
            TribulationInstance<?> instanceStarted = AscensionOriginSourceHelper.triggerPathTribulation(source, path, tribulation, target, null);
            // A null result means the start did not happen even though the check passed.
            if (instanceStarted == null) {
                context.getSource().sendFailure(Component.literal("Could not start tribulation " + tribulation));
                continue;
            }
            started++;
            // The lambda captures this iteration's tribulation and instance. The true flag also
            // broadcasts the message to other operators.
            context.getSource().sendSuccess(() -> Component.literal("Started tribulation " + tribulation + " (" + instanceStarted.getId() + ") on ")
                    .append(target.getName()), true);
        }
        return started;
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        TribulationManager manager = TribulationManager.getInstance();
        // A missing manager and an empty one give the same message and return 0.
        if (manager == null || manager.getInstances().isEmpty()) {
            context.getSource().sendSystemMessage(Component.literal("No tribulation is running"));
            return 0;
        }
        for (TribulationInstance<?> tribulation : manager.getInstances()) {
            LivingEntity target = tribulation.getTargetEntity();
            // Prints one line per instance, such as "id (uuid) state, age 40, strikes survived 3,
            // target Zombie". The strikes part appears only for lightning data, and the target
            // part only while a target entity is present.
            context.getSource().sendSystemMessage(Component.literal(tribulation.getTribulationId() + " (" + tribulation.getId() + ") "
                    + tribulation.getState().getSerializedName() + ", age " + tribulation.getAge()
                    + (tribulation.getData() instanceof LightningTribulationData lightning ? ", strikes survived " + lightning.getLightningSurvived() : "")
                    + (target == null ? "" : ", target " + target.getName().getString())));
        }
        return manager.getInstances().size();
    }

    private static int cancel(CommandContext<CommandSourceStack> context) {
        UUID id = UuidArgument.getUuid(context, "id");
        TribulationManager manager = TribulationManager.getInstance();
        // Checking has(id) first gives an unknown id a failure and 0; a known one is cancelled and
        // returns 1.
        if (manager == null || !manager.has(id)) {
            context.getSource().sendFailure(Component.literal("No tribulation " + id + " is running"));
            return 0;
        }
        manager.cancel(id);
        context.getSource().sendSuccess(() -> Component.literal("Cancelled tribulation " + id), true);
        return 1;
    }
}
