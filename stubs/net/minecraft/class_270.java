// Stand-in for Minecraft's AbstractTeam (intermediary class_270): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public abstract class class_270 {
    // Teams are shared objects, so "same team" means the same instance.
    public boolean method_1206(class_270 other) {
        return this == other;
    }
}
