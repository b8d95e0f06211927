// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes that parses a typed line word by word, checks requirements and runs the matched node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = walk(input.split(" ", -1), context);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }

    /** The completions of the last, partly typed word of the input. */
    public List<String> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        CommandContext<S> context = new CommandContext<>(source);
        List<String> out = new ArrayList<>();
        try {
            List<ArgumentBuilder<S, ?>> children = roots;
            if (words.length > 1) {
                ArgumentBuilder<S, ?> node = walk(Arrays.copyOf(words, words.length - 1), context);
                if (node == null) return out;
                children = node.getArguments();
            }
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(source)) child.suggest(context, words[words.length - 1], out);
            }
        } catch (CommandSyntaxException e) {
            out.clear();
        }
        return out;
    }

    /** Follows one node a word among the children its source may use; null when a word matches none. */
    private ArgumentBuilder<S, ?> walk(String[] words, CommandContext<S> context) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            node = null;
            // The first passing child in registration order wins; Brigadier tries a matching
            // literal before arguments.
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(context.getSource()) && child.parse(word, context)) {
                    node = child;
                    break;
                }
            }
            if (node == null) return null;
            children = node.getArguments();
        }
        return node;
    }
}
