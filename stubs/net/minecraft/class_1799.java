// Stand-in for Minecraft's ItemStack (intermediary class_1799): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1799 {
    // The empty stack is the one with no item.
    public static final class_1799 field_8037 = new class_1799(null);

    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_7960() {
        return item == null;
    }

    public class_1792 method_7909() {
        return item;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return (T) components.get(type);
    }

    public <T> void method_57379(class_9331<T> type, T value) {
        components.put(type, value);
    }
}
