// Stand-in for com.mojang.brigadier.CommandDispatcher: holds the command tree, parses input along
// it, runs the matched command and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Returns whatever node root holds under the built node's name after adding it, while
     * Brigadier returns the freshly built node itself.
     */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs only the last matched node's command with the parsed arguments. Unlike Brigadier, this
     * stub follows no redirects or forks and returns the command's own result directly.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.reader;
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1)
                throw parse.getExceptions().values().iterator().next();
            throw (parse.nodes.isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.getLast().getCommand();
        if (command == null)
            throw UNKNOWN_COMMAND.createWithContext(reader);
        return command.run(new CommandContext<>(parse.source, reader.getString(), parse.arguments));
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, List.of(), List.of(), Map.of());
    }

    /** Follows the children of {@code node}, preferring a branch that consumes the whole input, else the one that got furthest. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source, List<CommandNode<S>> nodes,
                                       List<Integer> starts, Map<String, Object> arguments) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : relevantChildren(node, reader, source)) {
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            // Only CommandSyntaxException is caught here, so a RuntimeException from a child's
            // parse escapes. Brigadier instead turns it into a parse exception, records it for
            // that child and moves on.
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ')
                    throw EXPECTED_SEPARATOR.createWithContext(childReader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<CommandNode<S>> childNodes = new ArrayList<>(nodes);
            childNodes.add(child);
            List<Integer> childStarts = new ArrayList<>(starts);
            childStarts.add(reader.getCursor());
            ParseResults<S> result;
            if (childReader.canRead(2)) {
                childReader.skip();
                result = parseNodes(child, childReader, source, childNodes, childStarts, childArguments);
            } else {
                result = new ParseResults<>(source, childReader, childNodes, childStarts, childArguments, Map.of());
            }
            if (!result.reader.canRead())
                return result;
            if (best == null || result.reader.getCursor() > best.reader.getCursor())
                best = result;
        }
        return best != null ? best : new ParseResults<>(source, reader, nodes, starts, arguments, errors);
    }

    /** The visible literal matching the next word if there is one, else the visible argument children. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader, S source) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source))
                continue;
            if (child instanceof LiteralCommandNode<S> literal && literal.matches(reader))
                return List.of(child);
            if (child instanceof ArgumentCommandNode)
                arguments.add(child);
        }
        return arguments;
    }

    /** Completions for the word being typed at the end of the parsed input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.reader.getString();
        int count = parse.nodes.size();
        Map<String, Object> arguments = new LinkedHashMap<>(parse.arguments);
        CommandNode<S> parent;
        int start;
        if (count > 0 && !parse.reader.canRead()) {
            // The last matched node is the word still being typed: complete it from its parent.
            CommandNode<S> last = parse.nodes.get(count - 1);
            if (last instanceof ArgumentCommandNode)
                arguments.remove(last.getName());
            parent = count > 1 ? parse.nodes.get(count - 2) : root;
            start = parse.starts.get(count - 1);
        } else {
            parent = count > 0 ? parse.nodes.get(count - 1) : root;
            start = parse.reader.getCursor();
            if (count > 0 && start < input.length() && input.charAt(start) == ' ')
                start++;
        }
        CommandContext<S> context = new CommandContext<>(parse.source, input, arguments);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source))
                continue;
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // A provider that cannot suggest here offers nothing.
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(done -> {
            Set<String> seen = new HashSet<>();
            List<Suggestion> merged = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures)
                for (Suggestion suggestion : future.join().getList())
                    if (seen.add(suggestion.getText()))
                        merged.add(suggestion);
            merged.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
            return new Suggestions(merged);
        });
    }
}
