// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContextBuilder (Brigadier can't be had here): what the parser has gathered so far.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final CommandDispatcher<S> dispatcher;
    private final S source;
    private final CommandNode<S> rootNode;
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    /**
     * Real Brigadier stores each node together with its range as one ParsedCommandNode, and its
     * getNodes() returns those; this stub keeps bare nodes here and their ranges in nodeRanges
     * beside them, so the two lists must always be appended together, as withNode does.
     */
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private final List<StringRange> nodeRanges = new ArrayList<>();
    private Command<S> command;
    private StringRange range;

    public CommandContextBuilder(CommandDispatcher<S> dispatcher, S source, CommandNode<S> rootNode, int start) {
        this.dispatcher = dispatcher;
        this.source = source;
        this.rootNode = rootNode;
        this.range = StringRange.at(start);
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(dispatcher, source, rootNode, range.getStart());
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.nodeRanges.addAll(nodeRanges);
        copy.command = command;
        copy.range = range;
        return copy;
    }

    public S getSource() {
        return source;
    }

    public CommandNode<S> getRootNode() {
        return rootNode;
    }

    public CommandDispatcher<S> getDispatcher() {
        return dispatcher;
    }

    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    public Map<String, ParsedArgument<S, ?>> getArguments() {
        return arguments;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange nodeRange) {
        nodes.add(node);
        nodeRanges.add(nodeRange);
        range = StringRange.between(Math.min(range.getStart(), nodeRange.getStart()), Math.max(range.getEnd(), nodeRange.getEnd()));
        return this;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    /** The span each node in getNodes() was parsed from, in the same order. */
    public List<StringRange> getNodeRanges() {
        return nodeRanges;
    }

    public StringRange getRange() {
        return range;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, List.copyOf(nodes), range);
    }
}
