// Stand-in for Minecraft's ScreenTexts (intermediary class_5244): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public final class class_5244 {
    public static final class_2561 field_24334 = class_2561.method_43470("Done");

    private class_5244() {
    }
}
