// Stand-in for Minecraft's ChatHud (intermediary class_338): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_338 {
    private final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 message) {
        messages.add(message);
        System.out.println("[CHAT] " + message.getString());
    }

    public List<class_2561> messages() {
        return Collections.unmodifiableList(messages);
    }
}
