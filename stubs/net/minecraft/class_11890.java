// Stand-in for Minecraft's player-like entity base (intermediary class_11890): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_11890 extends class_1297 {
    public class_11890(class_1299 type) {
        super(type);
    }
}
