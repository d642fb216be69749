// Stand-in for Brigadier's RequiredArgumentBuilder: builds a node that takes
// the rest of the line as a named argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public CommandNode<S> build() {
        return new CommandNode<>(command, children) {
            @Override
            protected String consume(String input,
                                     Map<String, Object> arguments) {
                if (input.isEmpty()) {
                    return null;
                }
                // Takes the whole rest of the line whatever the type, where Brigadier lets the
                // type read only its own part.
                arguments.put(name, type.parse(input));
                return "";
            }
        };
    }
}
