// Stand-in for com.mojang.brigadier.ParseResults: how far an input got through the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    final S source;
    final StringReader reader;
    /** Matched nodes and the input position each one starts at. */
    final List<CommandNode<S>> nodes;
    final List<Integer> starts;
    final Map<String, Object> arguments;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    ParseResults(S source, StringReader reader, List<CommandNode<S>> nodes, List<Integer> starts,
                 Map<String, Object> arguments, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.reader = reader;
        this.nodes = nodes;
        this.starts = starts;
        this.arguments = arguments;
        this.exceptions = exceptions;
    }

    /** Positioned after the last matched node; anything left could not be parsed. */
    public ImmutableStringReader getReader() {
        return reader;
    }

    /** Why each child tried at the point where parsing stopped failed. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
