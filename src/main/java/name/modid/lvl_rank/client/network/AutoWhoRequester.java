/*
 * Decides on each client tick whether to send the configured autoWhoCommand, at most once per
 * world. tick captures a Snapshot of the connection and player list, converts config seconds into
 * tick-based Settings, and runs evaluate on the single shared instance. evaluate holds per-world
 * counters plus a global cooldown and returns the first blocking Decision, or SENT. Only on SENT
 * does tick clean the command, send it and open a reply window, which awaitingReply reports until
 * it runs out.
 */
package name.modid.lvl_rank.client.network;

import com.mojang.authlib.GameProfile;

import java.util.Collection;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.compat.GameProfileCompat;
import name.modid.lvl_rank.client.config.CubeInfoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class AutoWhoRequester {

    /**
     * The window counts down once per evaluate call, so it stays open for 100 evaluations after a
     * send.
     */
    public static final int REPLY_WINDOW_TICKS = 100;

    @Environment(EnvType.CLIENT)
    public enum Decision {
        SENT("sent"),
        DISABLED("autoWhoEnabled is off"),
        NOT_ON_CUBECRAFT("not detected as CubeCraft"),
        NO_WORLD("no world loaded"),
        WARMING_UP("waiting out the join delay"),
        LIST_UNSETTLED("players are still joining or leaving"),
        NOTHING_UNKNOWN("not enough unknown levels to be worth it"),
        ALREADY_SENT("already sent for this lobby"),
        COOLING_DOWN("global cooldown has not elapsed");

        private final String reason;

        Decision(String reason) {
            this.reason = reason;
        }

        public String reason() {
            return reason;
        }
    }

    @Environment(EnvType.CLIENT)
    public record Snapshot(boolean onCubeCraft, @Nullable Object world, int playerCount, int unknownLevels) {}

    @Environment(EnvType.CLIENT)
    public record Settings(boolean enabled, int delayTicks, int settleTicks, int minUnknown, int cooldownTicks) {

        /**
         * Converts seconds to ticks at 20 per second and clamps negatives to 0: a delay of 5 gives
         * 100 ticks, -3 gives 0. minUnknown is at least 1, so a lobby with no unknown levels never
         * triggers a send.
         */
        public static Settings from(CubeInfoConfig config) {
            return new Settings(
                    config.autoWhoEnabled,
                    Math.max(0, config.autoWhoDelaySeconds) * 20,
                    Math.max(0, config.autoWhoSettleSeconds) * 20,
                    Math.max(1, config.autoWhoMinUnknownPlayers),
                    Math.max(0, config.autoWhoCooldownSeconds) * 20);
        }
    }

    private @Nullable Object currentWorld;
    private int ticksInWorld;
    /**
     * -1 makes the first observed count differ, so stability counting starts from zero in each
     * world.
     */
    private int lastPlayerCount = -1;
    private int stableTicks;
    private int ticksSinceSend;
    /**
     * everSent and ticksSinceSend survive both reset and world changes, so the cooldown spans
     * lobbies.
     */
    private boolean everSent;
    private boolean sentForThisWorld;

    private Decision lastDecision = Decision.DISABLED;
    private int sendCount;
    private int replyWindowTicks;

    private static final AutoWhoRequester INSTANCE = new AutoWhoRequester();

    public static AutoWhoRequester instance() {
        return INSTANCE;
    }

    public Decision lastDecision() {
        return lastDecision;
    }

    public int sendCount() {
        return sendCount;
    }

    public void armReplyWindow() {
        replyWindowTicks = REPLY_WINDOW_TICKS;
    }

    public boolean awaitingReply() {
        return replyWindowTicks > 0;
    }

    /**
     * Leaves everSent, ticksSinceSend and sendCount untouched, so the global cooldown and send
     * total persist.
     */
    public void reset() {
        currentWorld = null;
        ticksInWorld = 0;
        lastPlayerCount = -1;
        stableTicks = 0;
        sentForThisWorld = false;
        lastDecision = Decision.DISABLED;
        replyWindowTicks = 0;
    }

    public Decision evaluate(Settings settings, Snapshot snapshot) {
        // Counters advance before any early return, so the cooldown and reply window keep running
        // even without a world. ticksSinceSend stops at Integer.MAX_VALUE instead of wrapping.
        if (everSent && ticksSinceSend < Integer.MAX_VALUE) ticksSinceSend++;
        if (replyWindowTicks > 0) replyWindowTicks--;

        // Worlds are compared by identity. A different object restarts the delay, stability and
        // once-per-world tracking.
        if (snapshot.world() != currentWorld) {
            currentWorld = snapshot.world();
            ticksInWorld = 0;
            lastPlayerCount = -1;
            stableTicks = 0;
            sentForThisWorld = false;
        }
        if (snapshot.world() == null) return lastDecision = Decision.NO_WORLD;

        // Stability is tracked before the enabled and server checks, so enabling mid-lobby can see
        // an already settled list.
        ticksInWorld++;
        if (snapshot.playerCount() == lastPlayerCount) {
            stableTicks++;
        } else {
            lastPlayerCount = snapshot.playerCount();
            stableTicks = 0;
        }

        if (!settings.enabled()) return lastDecision = Decision.DISABLED;
        if (!snapshot.onCubeCraft()) return lastDecision = Decision.NOT_ON_CUBECRAFT;

        // The check order fixes which reason is reported. With delay 100, settle 60 and an
        // unchanging count, the first call gives ticksInWorld 1 and stableTicks 0. At call 100 it
        // has 100 and 99, passes both checks and moves on to the unknown count.
        if (sentForThisWorld) return lastDecision = Decision.ALREADY_SENT;
        if (ticksInWorld < settings.delayTicks()) return lastDecision = Decision.WARMING_UP;
        if (stableTicks < settings.settleTicks()) return lastDecision = Decision.LIST_UNSETTLED;
        if (snapshot.unknownLevels() < settings.minUnknown()) return lastDecision = Decision.NOTHING_UNKNOWN;
        if (everSent && ticksSinceSend < settings.cooldownTicks()) return lastDecision = Decision.COOLING_DOWN;

        // The world is marked sent and the cooldown restarted before tick tries to send. An
        // unusable command or missing handler still counts as a send.
        sentForThisWorld = true;
        everSent = true;
        ticksSinceSend = 0;
        sendCount++;
        return lastDecision = Decision.SENT;
    }

    public static void tick(@Nullable class_310 client) {
        CubeInfoConfig config = CubeInfo.config();
        Snapshot snapshot = snapshot(client);

        Decision decision = INSTANCE.evaluate(Settings.from(config), snapshot);
        if (decision != Decision.SENT) return;

        String command = sanitiseCommand(config.autoWhoCommand);
        if (command == null) {
            CubeInfo.LOGGER.warn("{}autoWhoCommand '{}' is not a usable command; not sending anything.",
                    CubeInfo.PREFIX, config.autoWhoCommand);
            return;
        }

        class_634 handler = client == null ? null : client.method_1562();
        if (handler == null) return;

        handler.method_45730(command);
        // The reply window opens only after the command has actually been handed to the handler.
        INSTANCE.armReplyWindow();
        CubeInfo.LOGGER.info("{}Sent /{} automatically ({} of {} players had no known level).",
                CubeInfo.PREFIX, command, snapshot.unknownLevels(), snapshot.playerCount());
        // The announcement needs both autoWhoAnnounce and a present field_1724, and passes the
        // command and unknown count to the translation.
        if (config.autoWhoAnnounce && client.field_1724 != null) {
            client.field_1724.method_7353(
                    class_2561.method_43469("lvl_rank.autoWho.sent", command, snapshot.unknownLevels()), false);
        }
    }

    private static Snapshot snapshot(@Nullable class_310 client) {
        // No client or no field_1687 yields a null world, which evaluate turns into NO_WORLD.
        if (client == null || client.field_1687 == null) {
            return new Snapshot(false, null, 0, 0);
        }

        class_634 handler = client.method_1562();
        Collection<class_640> list = handler == null ? null : handler.method_2880();
        int players = 0;
        int unknown = 0;
        if (list != null) {
            for (class_640 entry : list) {
                GameProfile profile = entry == null ? null : entry.method_2966();
                // Entries lacking a profile or id are neither counted as players nor as unknown.
                // Unknown means the cache holds no level for that id.
                if (profile == null || GameProfileCompat.id(profile) == null) continue;
                players++;
                if (CubeInfo.cache().levelOf(GameProfileCompat.id(profile)) == null) unknown++;
            }
        }
        return new Snapshot(CubeCraftDetector.isOnCubeCraft(), client.field_1687, players, unknown);
    }

    /**
     * Trims and strips any number of leading slashes: "  //party list " becomes "party list".
     * Empty results or ones containing line breaks give null.
     */
    public static @Nullable String sanitiseCommand(@Nullable String command) {
        if (command == null) return null;
        String trimmed = command.trim();
        while (trimmed.startsWith("/")) trimmed = trimmed.substring(1).trim();
        if (trimmed.isEmpty() || trimmed.indexOf('\n') >= 0 || trimmed.indexOf('\r') >= 0) return null;
        return trimmed;
    }
}
