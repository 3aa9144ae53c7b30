// Stand-in for Minecraft's Scoreboard (intermediary class_269): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_269 {
}
