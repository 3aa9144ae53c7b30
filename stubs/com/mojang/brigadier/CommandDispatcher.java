// Stand-in for brigadier's CommandDispatcher: a tree of literal commands, run by whitespace-separated words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandDispatcher<S> {
    private static final Pattern WORD = Pattern.compile("\\S+");

    // Nameless root whose children are the registered top-level literals.
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        Matcher words = WORD.matcher(input);
        // Any run of whitespace separates words here, whereas Brigadier expects exactly one space
        // between arguments and fails on extra spaces.
        while (words.find()) {
            node = node.child(words.group());
            if (node == null) {
                throw unknown(input, words.start());
            }
        }
        if (node == root || node.getCommand() == null) {
            throw unknown(input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, input));
    }

    private static CommandSyntaxException unknown(String input, int position) {
        return new CommandSyntaxException("Unknown or incomplete command at position " + position + ": " + input);
    }
}
