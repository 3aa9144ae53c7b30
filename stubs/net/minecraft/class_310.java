// Stand-in for Minecraft's MinecraftClient (intermediary class_310): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_315 field_1690;
    public class_329 field_1705;
    public class_757 field_1773;
    public class_327 field_1772;

    private class_634 networkHandler;
    private class_642 serverEntry;
    private boolean singleplayer;

    public class_310() {
        field_1773 = new class_757();
        field_1705 = new class_329();
        field_1690 = new class_315();
        field_1772 = new class_327();
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public boolean method_1542() {
        return singleplayer;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            // The size is fixed at 320 by 240 here, where Minecraft's client uses the window's
            // scaled size. A null screen also stays null here, while Minecraft swaps in the title
            // screen when no world is loaded.
            screen.method_25410(this, 320, 240);
        }
    }

    public void execute(Runnable task) {
        // This stub runs the task at once on the calling thread; Minecraft's client queues it
        // unless the caller is already on the render thread.
        task.run();
    }

    public void setNetworkHandler(class_634 handler) {
        networkHandler = handler;
    }

    public void setServerEntry(class_642 entry) {
        serverEntry = entry;
    }

    public void setSingleplayer(boolean singleplayer) {
        this.singleplayer = singleplayer;
    }
}
