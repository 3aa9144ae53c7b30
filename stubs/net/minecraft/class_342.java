// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (this.text.length() > maxLength) {
            method_1852(this.text);
        }
    }

    public void method_1852(String text) {
        // There is no text predicate or cursor here. Minecraft's field rejects text its predicate
        // refuses and moves the cursor to the end.
        this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        if (this.listener != null) {
            this.listener.accept(this.text);
        }
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public String method_1882() {
        return this.text;
    }
}
