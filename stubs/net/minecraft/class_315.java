// Stand-in for Minecraft's GameOptions (intermediary class_315): lvl_rank only passes it around.
package net.minecraft;

public class class_315 {
    public class_315() {
    }
}
