package name.modid.lvl_rank.client;

import name.modid.lvl_rank.client.cache.PlayerInfoCache;
import name.modid.lvl_rank.client.config.ConfigManager;
import name.modid.lvl_rank.client.config.CubeInfoConfig;
import name.modid.lvl_rank.client.db.PlayerDatabase;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static access point to the client-wide singletons of CubeInfo.
 *
 * <p>The mod keeps a small amount of shared mutable state (the player cache, the persisted player
 * database and the configuration). Instead of threading those instances through every callback,
 * they are exposed here as finals.</p>
 */
@Environment(EnvType.CLIENT)
public final class CubeInfo {

    // General Constants
    /** Mod identifier. */
    public static final String MOD_ID = "lvl_rank";

    /** Human readable prefix used for log messages. */
    public static final String PREFIX = "[CubeInfo] ";

    /** Shared logger. */
    public static final Logger LOGGER = LoggerFactory.getLogger("CubeInfo");

    // Shared State
    private static final ConfigManager CONFIG_MANAGER = new ConfigManager();

    /**
     * One instance serves every connection; bind() and reset() switch it between servers instead
     * of replacing it.
     */
    private static final PlayerInfoCache CACHE = new PlayerInfoCache();

    private static final PlayerDatabase DATABASE = new PlayerDatabase();

    /**
     * Not instantiable; everything is reached through the static accessors.
     */
    private CubeInfo() { }

    /** @return the holder for the configuration. */
    public static ConfigManager configManager() {
        return CONFIG_MANAGER;
    }

    /** @return the current configuration. */
    public static CubeInfoConfig config() {
        return CONFIG_MANAGER.get();
    }

    /** @return the runtime player information cache for the active connection. */
    public static PlayerInfoCache cache() {
        return CACHE;
    }

    /** @return the persisted (across-session) player database. */
    public static PlayerDatabase database() {
        return DATABASE;
    }

    // Debug logging helpers
    /** Logs a debug message, only emitted when {@code config().debugLogging} is enabled. */
    public static void debug(String message) {
        // config() is read on each call, so toggling debugLogging takes effect without a restart.
        if (config().debugLogging) {
            LOGGER.info("{}{}", PREFIX, message);
        }
    }

    /** Logs a formatted debug message, only emitted when {@code config().debugLogging} is enabled. */
    public static void debug(String format, Object... args) {
        if (config().debugLogging) {
            // PREFIX is joined into the format string, so any {} inside it would take an argument;
            // the current prefix has none.
            LOGGER.info(PREFIX + format, args);
        }
    }
}
