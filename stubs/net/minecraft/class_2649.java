// Stand-in for Minecraft's InventoryS2CPacket (intermediary class_2649): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.List;

public record class_2649(int syncId, List<class_1799> comp_3839) {
}
