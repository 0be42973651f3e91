// Stand-in for brigadier's CommandDispatcher (stubs/): holds the command tree, parses a command line and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the node the whole line parsed to; otherwise throws the parse error. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.cursor < parse.input.length()) {
            if (parse.node == null) {
                throw new CommandSyntaxException("Unknown command", parse.cursor);
            }
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw new CommandSyntaxException("Incorrect argument for command", parse.cursor);
        }
        Command<S> command = parse.node == null ? null : parse.node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.cursor);
        }
        // Brigadier would also follow redirects and forks and add up their results; this stub runs
        // only the reached node's command, once.
        return command.run(new CommandContext<>(parse.source, parse.arguments));
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, null, input, 0, source, new LinkedHashMap<>());
    }

    /** Tries each usable child (literals first) at start; returns the first full parse, else the one that got furthest. */
    private ParseResults<S> parseNodes(CommandNode<S> parent, CommandNode<S> reached, String input, int start, S source,
            Map<String, Object> arguments) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        List<CommandNode<S>> children = new ArrayList<>(parent.getChildren());
        // Brigadier tries only the literal that matches the next word when there is one, otherwise
        // the argument children; this stub tries every usable child, literals first.
        children.sort(Comparator.comparing(node -> !(node instanceof LiteralCommandNode)));
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> result = reader.canRead()
                    ? parseNodes(child, child, input, reader.getCursor() + 1, source, childArguments)
                    : new ParseResults<>(source, input, reader.getCursor(), childArguments, child, Map.of());
            if (result.cursor == input.length()) {
                return result;
            }
            if (best == null || result.cursor > best.cursor) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(source, input, start, arguments, reached, errors);
    }
}
