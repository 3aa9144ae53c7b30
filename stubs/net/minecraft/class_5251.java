// Stand-in for Minecraft's TextColor (intermediary class_5251): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.Objects;

public final class class_5251 {
    private final int rgb;
    private final String name; // null unless it came from a named formatting colour

    private class_5251(int rgb, String name) {
        this.rgb = rgb;
        this.name = name;
    }

    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb & 0xFFFFFF, null);
    }

    public static class_5251 method_27718(class_124 formatting) {
        return formatting.color == null ? null : new class_5251(formatting.color, formatting.readableName);
    }

    public int method_27716() {
        return rgb;
    }

    public String method_27723() {
        return name != null ? name : String.format("#%06X", rgb);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5251 other && rgb == other.rgb && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rgb, name);
    }
}
