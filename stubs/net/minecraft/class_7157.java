// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): the mod never reads it, so it is empty.
package net.minecraft;

public interface class_7157 {
}
