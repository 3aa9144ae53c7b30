/*
 * Registers three unbound key bindings through Fabric and attaches one end-of-tick listener that
 * polls them in a fixed order: settings, debug toggle, then report dump. The toggle flips and
 * persists the shared config flag that DebugReporter checks before recording anything. The dump
 * reads DebugReporter's last published report rather than the live buffer. Every status message
 * goes to the player when one exists and always to the log.
 */
package name.modid.lvl_rank.client.debug;

import java.util.List;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.compat.KeyBindingCompat;
import name.modid.lvl_rank.client.config.gui.CubeInfoConfigScreen;
import name.modid.lvl_rank.client.parser.CubeMessageProcessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Diagnostics and settings keybindings: open the settings screen, dump the last
 * captured report to the log/chat, and toggle debug logging. All are unbound by
 * default; report data only gathers while debug logging is on.
 */
@Environment(EnvType.CLIENT)
public final class DebugKeybinds {

    private DebugKeybinds() {}

    private static class_304 toggleDebugKey;
    private static class_304 dumpMessageKey;
    private static class_304 openSettingsKey;

    /**
     * The fields are assigned before the tick listener is attached, so onTick never sees them
     * null.
     */
    public static void register() {
        toggleDebugKey = KeyBindingHelper.registerKeyBinding(KeyBindingCompat.unbound("key.lvl_rank.toggle_debug"));
        dumpMessageKey = KeyBindingHelper.registerKeyBinding(KeyBindingCompat.unbound("key.lvl_rank.dump_message"));
        openSettingsKey = KeyBindingHelper.registerKeyBinding(KeyBindingCompat.unbound("key.lvl_rank.open_settings"));

        ClientTickEvents.END_CLIENT_TICK.register(DebugKeybinds::onTick);
    }

    private static void onTick(class_310 client) {
        // Each key is polled in a while loop on method_1436, so the body runs once per true result
        // within one tick, not at most once.
        while (openSettingsKey.method_1436()) {
            client.method_1507(new CubeInfoConfigScreen(client.field_1755));
        }
        while (toggleDebugKey.method_1436()) {
            // Flips the flag and saves straight away, so the new value is persisted through the
            // config manager rather than held only in memory.
            boolean now = !CubeInfo.config().debugLogging;
            CubeInfo.config().debugLogging = now;
            CubeInfo.configManager().save();
            sendStatus(client, "Debug logging " + (now ? "ENABLED" : "DISABLED"));
        }
        while (dumpMessageKey.method_1436()) {
            // Two separate checks give two messages. No processed message at all comes first. An
            // empty report follows, because DebugReporter publishes reports only while debug
            // logging is on.
            if (CubeMessageProcessor.lastMessage() == null) {
                sendStatus(client, "No CubeCraft message captured yet.");
                // Uses continue rather than return so the remaining presses of this key are still
                // consumed.
                continue;
            }
            List<String> report = DebugReporter.lastReport();
            if (report.isEmpty()) {
                sendStatus(client, "Nothing captured. Enable debug logging first (/cubeinfo debug on).");
                continue;
            }
            DebugReporter.emit(report);
            sendStatus(client, "Printed " + report.size() + " debug lines to the log.");
        }
    }

    /**
     * Logs unconditionally, so the status is recorded even when there is no client or field_1724
     * to show it to.
     */
    private static void sendStatus(class_310 client, String message) {
        if (client != null && client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(CubeInfo.PREFIX + message), true);
        }
        CubeInfo.LOGGER.info("{}{}", CubeInfo.PREFIX, message);
    }
}
