// Stand-in for Minecraft's LoreComponent (intermediary class_9290): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.List;

public record class_9290(List<class_2561> comp_2400) {
}
