package name.modid.lvl_rank.client;

import name.modid.lvl_rank.client.debug.DebugCommands;
import name.modid.lvl_rank.client.debug.DebugKeybinds;
import name.modid.lvl_rank.client.network.AutoWhoRequester;
import name.modid.lvl_rank.client.network.CubeCraftDetector;
import name.modid.lvl_rank.client.network.PlayerListScanner;
import name.modid.lvl_rank.client.parser.CubeMessageProcessor;
import name.modid.lvl_rank.client.render.NametagDecorator;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;

/**
 * Client entrypoint: wires the network, chat and tab tracking together.
 *
 * <p>It watches for a connection to CubeCraft, inspects game messages, and manages periodic
 * cleanup of the cache and the persisted {@link name.modid.lvl_rank.client.db.PlayerDatabase}.</p>
 */
@Environment(EnvType.CLIENT)
public class Lvl_rankClient implements ClientModInitializer {

    /** How often (in ticks) the cache is pruned and dirty database data is flushed to disk. */
    private static final int PRUNE_INTERVAL_TICKS = 20 * 60;

    private int tickCounter;

    @Override
    public void onInitializeClient() {
        boolean wipeRequested = CubeInfo.configManager().load();
        if (CubeInfo.config().persistPlayerDatabase) {
            CubeInfo.database().load();
            CubeInfo.database().prune(CubeInfo.config().databaseRetentionDays);
        }
        if (wipeRequested) {
            CubeInfo.cache().reset();
            // The wipe follows the load above, so the stored players read back are the ones emptied.
            CubeInfo.database().clear(null);
            CubeInfo.database().saveIfDirty();
            CubeInfo.LOGGER.info("{}Player cache and database cleared on request from the config file.", CubeInfo.PREFIX);
        }

        registerMessageInspector();
        registerConnectionLifecycle();
        registerMaintenance();
        DebugCommands.register();
        DebugKeybinds.register();

        CubeInfo.LOGGER.info("{}Initialised. Debug logging is {}.",
                CubeInfo.PREFIX, CubeInfo.config().debugLogging ? "ON" : "OFF (enable with /cubeinfo debug on)");
    }

    /** Hooks the game message pipeline; messages consumed by the processor are suppressed. */
    private void registerMessageInspector() {
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            try {
                boolean consumed = CubeMessageProcessor.onGameMessage(message, overlay);
                // ALLOW_GAME treats false as cancel, so a message the processor consumed is hidden
                // from chat.
                return !consumed;
            } catch (RuntimeException e) {
                CubeInfo.LOGGER.warn("{}Failed to inspect a game message: {}", CubeInfo.PREFIX, e.toString());
                // A failing inspection still lets the message through rather than dropping it.
                return true;
            }
        });
    }

    /** Tracks connections so stale data is dropped between servers. */
    private void registerConnectionLifecycle() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            CubeCraftDetector.refresh(client);
            // Must follow refresh() so bind() sees the new server key; a changed key wipes the
            // cache.
            CubeInfo.cache().bind(CubeCraftDetector.serverKey());
            PlayerListScanner.reset();
            AutoWhoRequester.instance().reset();
            // Seeding runs after bind(), otherwise a server change would clear the restored
            // players again.
            int seeded = seedFromDatabase();
            CubeInfo.LOGGER.info("{}Connected to {} (CubeCraft features {}{}).",
                    CubeInfo.PREFIX,
                    CubeCraftDetector.serverKey() == null ? "singleplayer" : CubeCraftDetector.serverKey(),
                    CubeCraftDetector.isOnCubeCraft() ? "active" : "inactive",
                    seeded > 0 ? ", " + seeded + " players restored from the local database" : "");
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Absorb first: it needs the cache before the optional reset and the network key
            // before the detector is cleared.
            absorbIntoDatabase();
            if (CubeInfo.config().clearCacheOnDisconnect) {
                CubeInfo.cache().reset();
            }
            CubeMessageProcessor.reset();
            CubeCraftDetector.clear();
        });
    }

    /** Keeps the cache tidy and flushes persisted data on a regular tick cadence. */
    private void registerMaintenance() {
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
    }

    private void onClientTick(class_310 client) {
        // This branch repeats every tick while both are null, so each step is guarded to do real
        // work once.
        if (client.field_1687 == null && client.method_1562() == null) {
            // The cache is no longer relevant outside of a play session.
            if (CubeInfo.cache().size() > 0) {
                absorbIntoDatabase();
            }
            // The size check keeps the reset and nametag invalidation from repeating every tick.
            if (CubeInfo.config().clearCacheOnMainMenu && CubeInfo.cache().size() > 0) {
                CubeInfo.cache().reset();
                CubeMessageProcessor.reset();
                NametagDecorator.invalidate();
            }
            CubeCraftDetector.clear();
            CubeInfo.database().saveIfDirty();
            // Restarts the interval so the first prune comes a full interval after joining.
            tickCounter = 0;
            return;
        }

        PlayerListScanner.tick(client);
        AutoWhoRequester.tick(client);

        // 1200 ticks, about one minute at the normal 20 ticks per second.
        if (++tickCounter < PRUNE_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        // Minutes to milliseconds in long arithmetic, e.g. 30 becomes 1,800,000; zero or less
        // disables pruning.
        CubeInfo.cache().pruneStale(CubeInfo.config().cacheEntryTtlMinutes * 60_000L);
        absorbIntoDatabase();
        CubeInfo.database().saveIfDirty();
    }

    /**
     * Restores previously learned data for the current network into the runtime cache so
     * known players appear before any traffic arrives.
     */
    private int seedFromDatabase() {
        // Same gate as absorbIntoDatabase, so only data stored for this network is restored.
        if (!CubeInfo.config().persistPlayerDatabase || !CubeCraftDetector.isOnCubeCraft()) {
            return 0;
        }
        return CubeInfo.database().seed(
                CubeCraftDetector.networkKey(),
                (uuid, entry) -> {
                    if (entry.level != null) {
                        CubeInfo.cache().recordLevel(uuid, entry.name, entry.level);
                    }
                    if (entry.rank != null) {
                        // A rank unknown to the current appearances is also collected as an
                        // unknown glyph.
                        boolean known = CubeInfo.configManager().rankAppearances().containsKey(entry.rank);
                        CubeInfo.cache().recordRankGlyph(uuid, entry.name, entry.rank, known);
                    }
                });
    }

    /** Persists the current cache contents for the active network, if persistence is enabled. */
    private void absorbIntoDatabase() {
        if (!CubeInfo.config().persistPlayerDatabase || !CubeCraftDetector.isOnCubeCraft()) {
            return;
        }
        CubeInfo.database().absorb(CubeCraftDetector.networkKey(), CubeInfo.cache().snapshot());
    }
}
