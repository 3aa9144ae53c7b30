// Stand-in for Minecraft's DrawContext (intermediary class_332): only the members lvl_rank and the stand-in screens use.
package net.minecraft;

public class class_332 {
    public class_332() {
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        System.out.println("[DRAW] " + x + "," + y + " " + text.getString());
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_27535(textRenderer, text, centerX - textRenderer.method_1727(text.getString()) / 2, y, color);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        System.out.println("[FILL] " + x1 + "," + y1 + " to " + x2 + "," + y2 + " " + String.format("#%08X", argb));
    }
}
