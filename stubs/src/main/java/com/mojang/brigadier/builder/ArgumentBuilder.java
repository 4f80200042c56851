// Stand-in for Brigadier's ArgumentBuilder, written for this mod (see README). A builder is its own
// command node here: the dispatcher walks the builders that were registered.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    public Command<S> command;
    public Predicate<S> requirement = source -> true;

    /**
     * Brigadier merges children of the same name and offers redirect, fork and build. Here
     * children are only appended.
     */
    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** Takes one token into arguments; false when the token is not this node's. */
    public abstract boolean parse(String token, Map<String, Object> arguments) throws CommandSyntaxException;
}
