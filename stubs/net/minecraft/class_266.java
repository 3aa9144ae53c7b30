// Stand-in for Minecraft's ScoreboardObjective (intermediary class_266): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_266 {
}
