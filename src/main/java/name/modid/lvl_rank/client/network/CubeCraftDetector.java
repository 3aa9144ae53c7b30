/*
 * Derives a normalised host key from the current connection and matches it against the configured
 * domain list, caching the host, the matched domain and the resulting flag. The cached values
 * change only through refresh or clear and are volatile, so readers on other threads see the
 * latest call. shouldParse additionally lets a debug setting allow parsing on any server with a
 * known host.
 */
package name.modid.lvl_rank.client.network;

import name.modid.lvl_rank.client.CubeInfo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class CubeCraftDetector {

    private CubeCraftDetector() {}

    private static volatile @Nullable String currentServerKey;
    private static volatile @Nullable String currentNetworkKey;
    private static volatile boolean onCubeCraft;

    public static @Nullable String serverKey() {
        return currentServerKey;
    }

    public static @Nullable String networkKey() {
        return currentNetworkKey;
    }

    public static boolean isOnCubeCraft() {
        return onCubeCraft;
    }

    /**
     * The debug override still requires a server key, so it never enables parsing without a
     * connection.
     */
    public static boolean shouldParse() {
        return onCubeCraft || (CubeInfo.config().debugIgnoreServerCheck && currentServerKey != null);
    }

    /**
     * Host, network and flag are all recomputed together, and a null host clears the match.
     */
    public static void refresh(@Nullable class_310 client) {
        String key = computeServerKey(client);
        currentServerKey = key;
        String network = key == null
                ? null
                : matchedDomain(key, CubeInfo.configManager().domains());
        currentNetworkKey = network;
        onCubeCraft = network != null;
    }

    public static void clear() {
        currentServerKey = null;
        currentNetworkKey = null;
        onCubeCraft = false;
    }

    /**
     * Returns null when method_1542 is true, without a handler, without info or address, or when
     * method_52811 is true. It uses the handler's info when the client reports none.
     */
    private static @Nullable String computeServerKey(@Nullable class_310 client) {
        if (client == null || client.method_1542()) return null;
        class_634 handler = client.method_1562();
        if (handler == null) return null;
        class_642 info = client.method_1558();
        if (info == null) info = handler.method_45734();
        if (info == null || info.field_3761 == null) return null;
        if (info.method_52811()) return null;
        return normaliseHost(info.field_3761);
    }

    /**
     * Lowercases, cuts the port and trailing dots: " MC.Example.COM.:25565 " gives
     * "mc.example.com". Bracketed IPv6 keeps the inside, so "[::1]:25565" gives "::1", and a
     * missing "]" keeps the rest.
     */
    public static @Nullable String normaliseHost(@Nullable String address) {
        if (address == null) return null;
        String key = address.trim().toLowerCase(java.util.Locale.ROOT);
        if (key.isEmpty()) return null;
        if (key.startsWith("[")) {
            int end = key.indexOf(']');
            key = end >= 0 ? key.substring(1, end) : key.substring(1);
        } else {
            int colon = key.indexOf(':');
            if (colon >= 0) key = key.substring(0, colon);
        }
        while (key.endsWith(".")) key = key.substring(0, key.length() - 1);
        return key.isEmpty() ? null : key;
    }

    public static boolean matches(String host, java.util.List<String> domains) {
        return matchedDomain(host, domains) != null;
    }

    /**
     * Returns the first domain in list order that equals the host or is a dot-separated suffix of
     * it. "mc.example.com" matches "example.com" but "notexample.com" does not. Comparison is
     * case-sensitive against the already lowercased host.
     */
    public static @Nullable String matchedDomain(String host, java.util.List<String> domains) {
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) return domain;
        }
        return null;
    }

}
