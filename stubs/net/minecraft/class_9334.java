// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    public static final class_9331<class_2561> field_50239 = new class_9331<>("minecraft:item_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");
}
