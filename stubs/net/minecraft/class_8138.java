// Stand-in for Minecraft's DisplayEntityRenderer and TextDisplayEntityRenderer (intermediary class_8138, class_8138.class_8141): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_8138 {
    public static class class_8141 extends class_8138 {
        private final class_327 textRenderer = new class_327();

        public class_8141() {
        }

        public void method_62409(class_8113.class_8123 entity, class_10071 state, float tickProgress) {
            state.lines = entity.method_48905(this::wrap);
        }

        // Breaks at '\n', then wraps each paragraph word by word so no line is wider than
        // lineWidth (a single word wider than that keeps a line to itself).
        private class_8113.class_8123.class_8125 wrap(class_2561 text, int lineWidth) {
            List<String> lines = new ArrayList<>();
            for (String paragraph : text.getString().split("\n", -1)) {
                String line = "";
                for (String word : paragraph.split(" ", -1)) {
                    String candidate = line.isEmpty() ? word : line + " " + word;
                    if (!line.isEmpty() && textRenderer.method_1727(candidate) > lineWidth) {
                        lines.add(line);
                        line = word;
                    } else {
                        line = candidate;
                    }
                }
                lines.add(line);
            }
            int width = 0;
            for (String line : lines) {
                width = Math.max(width, textRenderer.method_1727(line));
            }
            return new class_8113.class_8123.class_8125(lines, width);
        }
    }
}
