// Stand-in for Minecraft's OptionListWidget (intermediary class_353): only the members lvl_rank and the stand-in screens use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each row a fixed position when it is added, 25 pixels below the last, and never moves it,
 * unlike Minecraft's scrollable list, which positions rows as it scrolls.
 */
public class class_353 {
    private static final int ROW_HEIGHT = 25;
    private final class_315 options;
    private final int width;
    private final int top;
    private final List<class_339> widgets = new ArrayList<>();
    private int rows;

    public class_353(class_315 options, int width, int top) {
        this.options = options;
        this.width = width;
        this.top = top;
    }

    public void method_20408(class_7172<?>... options) {
        // method_20407 places each pair in its row.
        for (int i = 0; i < options.length; i += 2) {
            class_339 first = options[i].method_18520(this.options, 0, 0, 150);
            class_339 second = i + 1 < options.length ? options[i + 1].method_18520(this.options, 0, 0, 150) : null;
            method_20407(first, second);
        }
    }

    public void method_20407(class_339 first, class_339 second) {
        int y = this.top + this.rows * ROW_HEIGHT;
        this.rows++;
        first.y = y;
        this.widgets.add(first);
        if (second == null) {
            first.x = this.width / 2 - first.width / 2; // a lone widget is centred
            return;
        }
        first.x = this.width / 2 - 155;
        second.x = this.width / 2 + 5;
        second.y = y;
        this.widgets.add(second);
    }

    public void method_59869() {
        for (class_339 widget : this.widgets) {
            if (widget instanceof class_7172.Widget<?> option) {
                option.apply();
            }
        }
    }

    /** The rows' widgets, row by row. */
    List<class_339> widgets() {
        return List.copyOf(this.widgets);
    }
}
