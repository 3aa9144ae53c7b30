// Stand-in for Minecraft's TextDisplayEntityRenderState (intermediary class_10071): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_10071 {
    public class_8113.class_8123.class_8125 lines;
}
