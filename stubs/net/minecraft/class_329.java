// Stand-in for Minecraft's InGameHud (intermediary class_329): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_329 {
    private final class_338 chatHud = new class_338();

    public class_338 method_1743() {
        return chatHud;
    }
}
