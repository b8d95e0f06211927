// Stand-in for Brigadier's ArgumentBuilder; in the stand-in a node is its own builder: children, requirement and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() { return arguments; }
    public Predicate<S> getRequirement() { return requirement; }
    public Command<S> getCommand() { return command; }

    protected abstract T getThis();

    /** Takes one typed word for this node, keeping an argument's value in the context; false when the word is not this node's. */
    public abstract boolean parse(String word, CommandContext<S> context) throws CommandSyntaxException;

    /** Adds this node's completions of a partly typed word. */
    public abstract void suggest(CommandContext<S> context, String typed, List<String> out) throws CommandSyntaxException;
}
