// Stand-in for Brigadier's LiteralCommandNode: matches one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.List;
import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command,
                              List<CommandNode<S>> children) {
        super(command, children);
        this.literal = literal;
    }

    @Override
    protected String consume(String input, Map<String, Object> arguments) {
        if (input.equals(literal)) {
            return "";
        }
        return input.startsWith(literal + " ")
                ? input.substring(literal.length() + 1) : null;
    }
}
