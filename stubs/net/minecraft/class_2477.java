// Stand-in for Minecraft's Language (intermediary class_2477): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class class_2477 {
    private static final String[] NAMESPACES = { "minecraft", "lvl_rank" };
    private static final class_2477 INSTANCE = new class_2477();

    private final Map<String, String> entries = new HashMap<>();

    /**
     * English strings are read once from the classpath for two fixed namespaces, whereas
     * Minecraft's instance follows the selected language and resource packs.
     */
    private class_2477() {
        ClassLoader loader = class_2477.class.getClassLoader();
        // Later namespaces override earlier ones, so the mod's own strings win.
        for (String namespace : NAMESPACES) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            entries.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    public String method_4679(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }
}
