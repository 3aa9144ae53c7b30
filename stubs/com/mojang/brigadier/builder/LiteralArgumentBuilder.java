// Stand-in for brigadier's LiteralArgumentBuilder: a literal command node with children (literals only).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builders act directly as the command tree here, and execute walks them. Brigadier instead turns
 * builders into separate CommandNode objects through build().
 */
public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    // A child with a literal already present is merged into the existing one.
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        LiteralArgumentBuilder<S> existing = children.get(child.literal);
        if (existing == null) {
            children.put(child.literal, child);
        } else {
            if (child.command != null) {
                existing.command = child.command;
            }
            for (LiteralArgumentBuilder<S> grandChild : child.children.values()) {
                existing.then(grandChild);
            }
        }
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public String getLiteral() {
        return literal;
    }

    public Command<S> getCommand() {
        return command;
    }

    public LiteralArgumentBuilder<S> child(String literal) {
        return children.get(literal);
    }
}
