// Stand-in for Brigadier's StringArgumentType: a single word of letters, digits and _ - . +
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {}

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // An empty word throws in this stub, unlike Brigadier, whose single-word reader returns an
        // empty string.
        boolean valid = !word.isEmpty() && word.chars().allMatch(c ->
                (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || "_-.+".indexOf(c) >= 0);
        if (!valid) throw new CommandSyntaxException("Expected a word, found '" + word + "'");
        return word;
    }
}
