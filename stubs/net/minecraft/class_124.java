// Stand-in for Minecraft's Formatting (intermediary class_124): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public enum class_124 {
    field_1062("dark_aqua", 0x00AAAA),
    field_1080("gray", 0xAAAAAA),
    field_1061("red", 0xFF5555),
    field_1068("white", 0xFFFFFF),
    field_1067("bold", null);

    final String readableName;
    final Integer color; // null for non-colour formattings

    class_124(String name, Integer color) {
        this.readableName = name;
        this.color = color;
    }
}
