// Stand-in for Minecraft's TextRenderer (intermediary class_327): only the members lvl_rank and the stand-in screens use.
package net.minecraft;

public class class_327 {
    public class_327() {
    }

    /** Width in pixels: 4 per space, 6 per other character. */
    public int method_1727(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) == ' ' ? 4 : 6;
        }
        return width;
    }
}
