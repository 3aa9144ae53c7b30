// Stand-in for Minecraft's SimpleOption (intermediary class_7172): only the members lvl_rank and the stand-in screens use.
package net.minecraft;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;

/**
 * Holds one option value with its label and value text, and builds a button whose presses step it
 * to the next list entry or the next integer, wrapping past the maximum.
 */
public final class class_7172<T> {
    private final class_2561 label;
    private final class_7277<T> tooltip;
    private final class_7303<T> valueText;
    private final class_7178<T> callbacks;
    private final Consumer<T> changeCallback;
    private T value;

    public class_7172(String key, class_7277<T> tooltip, class_7303<T> valueText, class_7178<T> callbacks,
                      T defaultValue, Consumer<T> changeCallback) {
        this.label = class_2561.method_43471(key);
        this.tooltip = tooltip;
        this.valueText = valueText;
        this.callbacks = callbacks;
        this.changeCallback = changeCallback;
        this.value = defaultValue;
    }

    public static class_7172<Boolean> method_41750(String key, class_7277<Boolean> tooltip, boolean defaultValue,
                                                   Consumer<Boolean> changeCallback) {
        return new class_7172<>(key, tooltip,
                (text, v) -> text.method_27661().method_10852(class_2561.method_43470(v ? ": ON" : ": OFF")),
                new class_7173<>(List.of(false, true), null), defaultValue, changeCallback);
    }

    public static <T> class_7277<T> method_42717(class_2561 tooltip) {
        return value -> tooltip;
    }

    public T method_41753() {
        return this.value;
    }

    /**
     * Unlike the game, which validates the value and falls back to the default on failure, this
     * stub stores any value and fires the callback whenever it changes.
     */
    public void method_41748(T value) {
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            this.changeCallback.accept(value);
        }
    }

    public class_339 method_18520(class_315 options, int x, int y, int width) {
        return new Widget<>(this, x, y, width);
    }

    private class_2561 message(T value) {
        return this.valueText.toString(this.label, value);
    }

    @SuppressWarnings("unchecked")
    private T next(T value) {
        return switch (this.callbacks) {
            case class_7174 range -> {
                int v = (Integer) value + 1;
                yield (T) Integer.valueOf(v > range.max() ? range.min() : v);
            }
            case class_7173<T> list -> {
                // A value missing from the list moves to the first entry (indexOf gives -1).
                int i = list.values().indexOf(value);
                yield list.values().get((i + 1) % list.values().size());
            }
            default -> value;
        };
    }

    /** The button an option shows; pressing it moves the option to its next value. */
    static final class Widget<T> extends class_339 {
        private final class_7172<T> option;
        private T value;

        Widget(class_7172<T> option, int x, int y, int width) {
            super(x, y, width, 20, option.message(option.method_41753()));
            this.option = option;
            this.value = option.method_41753();
        }

        @Override
        public void press() {
            if (this.field_22763) {
                this.value = this.option.next(this.value);
                this.option.method_41748(this.value);
                method_25355(this.option.message(this.value));
            }
        }

        void apply() {
            this.option.method_41748(this.value);
        }

        /** What the button shows, led by the option's label when the value text leaves it out. */
        String line() {
            String shown = method_25369().getString();
            String label = this.option.label.getString();
            return shown.startsWith(label) ? shown : label + ": " + shown;
        }
    }

    public interface class_7277<T> {
        class_2561 apply(T value);
    }

    @FunctionalInterface
    public interface class_7303<T> {
        class_2561 toString(class_2561 optionText, T value);
    }

    public interface class_7178<T> {
    }

    public record class_7174(int min, int max) implements class_7178<Integer> {
    }

    public record class_7173<T>(List<T> values, Codec<T> codec) implements class_7178<T> {
    }
}
