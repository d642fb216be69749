// Stand-in for Brigadier's ArgumentBuilder: collects a node's children and
// command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

/**
 * then and executes return ArgumentBuilder here, not the builder's own subtype as in Brigadier.
 */
public abstract class ArgumentBuilder<S> {
    protected final List<CommandNode<S>> children = new ArrayList<>();
    protected Command<S> command;

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child.build());
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public abstract CommandNode<S> build();
}
