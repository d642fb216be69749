// Stand-in for Brigadier's CommandNode: a node of the command tree, which
// dispatches a typed line to the command it leads to.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;

public abstract class CommandNode<S> {
    private final Command<S> command;
    private final List<CommandNode<S>> children;

    protected CommandNode(Command<S> command, List<CommandNode<S>> children) {
        this.command = command;
        this.children = List.copyOf(children);
    }

    /**
     * @return what is left of input after this node's part, or null when
     *         input does not begin with it
     */
    protected abstract String consume(String input,
                                      Map<String, Object> arguments);

    /**
     * Runs the command that input leads to from this node.
     *
     * @return the command's result, or null when input leads to none
     */
    public Integer execute(String input, S source,
                           Map<String, Object> arguments) {
        String rest = consume(input, arguments);
        if (rest == null) {
            return null;
        }
        if (rest.isEmpty()) {
            return command == null ? null
                    : command.run(new CommandContext<>(source, arguments));
        }
        for (CommandNode<S> child : children) {
            Integer result = child.execute(rest, source, arguments);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
