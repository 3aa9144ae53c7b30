// Stand-in for Minecraft's Item (intermediary class_1792): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_1792 {
    private final String id;

    public class_1792(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
