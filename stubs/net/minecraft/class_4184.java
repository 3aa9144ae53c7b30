// Stand-in for Minecraft's Camera (intermediary class_4184): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_4184 {
    private class_243 position = new class_243(0, 0, 0);

    public class_243 method_71156() {
        return position;
    }

    public void setPosition(class_243 position) {
        this.position = position;
    }
}
