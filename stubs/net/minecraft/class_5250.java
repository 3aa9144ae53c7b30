// Stand-in for Minecraft's MutableText (intermediary class_5250): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class class_5250 implements class_2561 {
    // Exactly one of literal / key is non-null.
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.style = style.method_27706(formatting);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content());
        for (class_2561 sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 parentStyle) {
        class_2583 merged = style.method_27702(parentStyle);
        Optional<T> result = visitor.accept(merged, content());
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : siblings) {
            result = sibling.method_27658(visitor, merged);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    private String content() {
        if (literal != null) {
            return literal;
        }
        String template = class_2477.method_10517().method_4679(key, key);
        Object[] formatted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Text arguments become plain strings here, so their own styles are dropped;
            // Minecraft's translatable text keeps each argument as styled text.
            formatted[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        try {
            // This stub accepts any Java format specifier, while Minecraft's translatable text
            // parses only %s, %n$s and %%, and shows the raw template when parsing fails.
            return String.format(template, formatted);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other
                && Objects.equals(literal, other.literal)
                && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args)
                && style.equals(other.style)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }
}
