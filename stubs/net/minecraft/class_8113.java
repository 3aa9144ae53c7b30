// Stand-in for Minecraft's DisplayEntity and TextDisplayEntity (intermediary class_8113, class_8113.class_8123): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.List;

/**
 * Gives a text display its text and a line width of 200 until set. Unset text reads as empty, and
 * wrapping uses the splitter passed in.
 */
public abstract class class_8113 extends class_1297 {
    public class_8113(class_1299 type) {
        super(type);
    }

    public static class class_8123 extends class_8113 {
        private class_2561 text;
        private int lineWidth = 200;

        public class_8123() {
            super(new class_1299("minecraft:text_display"));
        }

        public class_2561 method_48915() {
            return text == null ? class_2561.method_43473() : text;
        }

        public class_8230 method_49784() {
            return text == null ? null : new class_8230(text, lineWidth);
        }

        public class_8125 method_48905(class_8127 splitter) {
            return splitter.split(method_48915(), lineWidth);
        }

        public void setText(class_2561 text) {
            this.text = text;
        }

        public void setLineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
        }

        public record class_8230(class_2561 comp_1334, int comp_1335) {
        }

        @FunctionalInterface
        public interface class_8127 {
            class_8125 split(class_2561 text, int lineWidth);
        }

        public record class_8125(List<String> lines, int width) {
        }
    }
}
