// Stand-in for Minecraft's TextWidget (intermediary class_7842): only the members lvl_rank uses.
package net.minecraft;

public class class_7842 extends class_339 {
    public class_7842(class_2561 message, class_327 textRenderer) {
        super(0, 0, textRenderer.method_1727(message.getString()), 9, message);
    }
}
