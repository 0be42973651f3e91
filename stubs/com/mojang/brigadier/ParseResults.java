// Stand-in for brigadier's ParseResults (stubs/): how far a command line parsed, its arguments and the errors met.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public class ParseResults<S> {
    final S source;
    final String input;
    final int cursor;
    final Map<String, Object> arguments;
    final CommandNode<S> node;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    /**
     * Brigadier's ParseResults is built from a CommandContextBuilder and a reader; this stub keeps
     * the parsed pieces as plain fields instead.
     */
    ParseResults(S source, String input, int cursor, Map<String, Object> arguments, CommandNode<S> node,
            Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.input = input;
        this.cursor = cursor;
        this.arguments = arguments;
        this.node = node;
        this.exceptions = exceptions;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
