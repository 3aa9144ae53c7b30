// Stand-in for Minecraft's EntityType (intermediary class_1299): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_1299 {
    private final String id;

    public class_1299(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
