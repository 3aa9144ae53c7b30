// Stand-in for Minecraft's ComponentType (intermediary class_9331): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_9331<T> {
    private final String name;

    public class_9331(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
