// Stand-in for Minecraft's Style (intermediary class_2583): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    // null means "not set here", so withParent can fill it in.
    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final class_2568 hover;
    /**
     * Minecraft's Style also carries an insertion string and a font; this stub has neither, so
     * method_27702, equals and hashCode never see them.
     */
    private final class_2558 click;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined,
            Boolean strikethrough, Boolean obfuscated, class_2568 hover, class_2558 click) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.hover = hover;
        this.click = click;
    }

    public class_2568 method_10969() {
        return hover;
    }

    public class_2558 method_10970() {
        return click;
    }

    public class_5251 method_10973() {
        return color;
    }

    public boolean method_10984() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean method_10966() {
        return Boolean.TRUE.equals(italic);
    }

    public boolean method_10965() {
        return Boolean.TRUE.equals(underlined);
    }

    public boolean method_10986() {
        return Boolean.TRUE.equals(strikethrough);
    }

    public boolean method_10987() {
        return Boolean.TRUE.equals(obfuscated);
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, hover, click);
    }

    public class_2583 method_10977(class_124 formatting) {
        return method_27703(class_5251.method_27718(formatting));
    }

    public class_2583 method_27706(class_124 formatting) {
        return switch (formatting) {
            case field_1067 -> method_10982(true);
            default -> method_10977(formatting);
        };
    }

    public class_2583 method_10949(class_2568 hover) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, hover, click);
    }

    public class_2583 method_10958(class_2558 click) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, hover, click);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, hover, click);
    }

    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(or(color, parent.color), or(bold, parent.bold), or(italic, parent.italic),
                or(underlined, parent.underlined), or(strikethrough, parent.strikethrough),
                or(obfuscated, parent.obfuscated), or(hover, parent.hover), or(click, parent.click));
    }

    private static <T> T or(T own, T inherited) {
        return own != null ? own : inherited;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 other
                && Objects.equals(color, other.color)
                && Objects.equals(bold, other.bold)
                && Objects.equals(italic, other.italic)
                && Objects.equals(underlined, other.underlined)
                && Objects.equals(strikethrough, other.strikethrough)
                && Objects.equals(obfuscated, other.obfuscated)
                && Objects.equals(hover, other.hover)
                && Objects.equals(click, other.click);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, hover, click);
    }
}
