// Stand-in for Minecraft's Screen (intermediary class_437): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();

    public class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public void method_25410(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : widgets()) {
            // A text field shows what was typed into it; every other widget shows its message.
            class_2561 shown = widget instanceof class_342 field
                    ? class_2561.method_43470(field.method_1882()) : widget.method_25369();
            context.method_27535(this.field_22793, shown, widget.x, widget.y,
                    widget.field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        this.children.add(widget);
        return widget;
    }

    protected void method_41843() {
        this.children.clear();
        method_25426();
    }

    /** Every widget on the screen, in order. */
    public List<class_339> widgets() {
        return List.copyOf(this.children);
    }

    /** The title, then one line per widget. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add(this.field_22785.getString());
        for (class_339 widget : widgets()) {
            lines.add(switch (widget) {
                case class_342 field -> field.method_1882();
                case class_7172.Widget<?> option -> option.line();
                default -> widget.method_25369().getString();
            });
        }
        return lines;
    }
}
