// Stand-in for Minecraft's ScreenHandlerSlotUpdateS2CPacket (intermediary class_2653): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_2653 {
    private final int syncId;
    private final int slot;
    private final class_1799 stack;

    public class_2653(int syncId, int slot, class_1799 stack) {
        this.syncId = syncId;
        this.slot = slot;
        this.stack = stack;
    }

    public class_1799 method_11449() {
        return stack;
    }

    public int syncId() {
        return syncId;
    }

    public int slot() {
        return slot;
    }
}
