// Stand-in for Minecraft's GameRenderer (intermediary class_757): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() {
        return camera;
    }
}
