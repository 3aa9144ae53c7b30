// Stand-in for Minecraft's KeyBinding (intermediary class_304): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_304 {
    private static final Map<String, class_304> BY_KEY = new ConcurrentHashMap<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final class_11900 category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        BY_KEY.put(translationKey, this);
    }

    public String method_1431() {
        return this.translationKey;
    }

    public synchronized boolean method_1436() {
        if (this.timesPressed == 0) {
            return false;
        }
        this.timesPressed--;
        return true;
    }

    /** Queues one press, as the player hitting the key does. */
    public synchronized void press() {
        this.timesPressed++;
    }

    /** The category and key code, as the controls screen shows them. */
    public class_11900 category() {
        return this.category;
    }

    public int code() {
        return this.code;
    }

    /** The binding made with this translation key, or null. */
    public static class_304 byTranslationKey(String translationKey) {
        return BY_KEY.get(translationKey);
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
