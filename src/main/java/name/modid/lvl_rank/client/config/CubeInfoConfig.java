package name.modid.lvl_rank.client.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jspecify.annotations.Nullable;

/**
 * Plain serialisation model for {@code config/lvl_rank.json}.
 *
 * <p>The fields are public and mutable because that is the shape Gson round-trips most cleanly;
 * {@link ConfigManager} validates them and resolves them into immutable views.
 */
@Environment(EnvType.CLIENT)
public class CubeInfoConfig {

    // -------------------------------------------------------------- nametags
    /** Global switch for the level nametag feature. */
    public boolean enableLevelNametags = true;
    /** Draw the rank-colour bar on decorated nametags. */
    public boolean enableRankBars = true;
    /** Show a player's level in the tab list once it is known. */
    public boolean showLevelInTabList = true;
    /** Show the player's rank in the nametag; see {@link #rankNametagStyle}. */
    public boolean showRankInNametag = false;
    /** Whether server-set nametags are decorated. */
    public boolean decorateServerNametags = true;
    /**
     * What {@link #showRankInNametag} renders: {@code NAME}, {@code GLYPH} or {@code BAR}.
     * Unknown values fall back to {@code NAME} on load.
     */
    public String rankNametagStyle = "NAME";
    /** {@code String.format} template for the level value, e.g. {@code "[Lv. %d]"}. */
    public String levelFormat = "[Lv. %d]";
    /** Hex colour ({@code #FFD54F}) for the level number in decorated nametags. */
    public String levelColor = "#FFD54F";
    /** Farthest distance (blocks) a nametag is decorated at. Non-positive values reset to 48 on load. */
    public double maxNametagDistance = 48.0;
    /**
     * Who gets the level shown: {@code EVERYONE}, {@code TEAMMATES_ONLY} or
     * {@code ENEMIES_ONLY}.
     */
    public String levelVisibility = "EVERYONE";
    /** Whether to show the local player's own level. */
    public boolean showLevelOnSelf = true;
    /** Width of the rank bar. Values outside {@code 1..6} are clamped on load. */
    public int rankBarWidth = 3;

    // ---------------------------------------------------------------- ranks
    /** RGB hex for ranks with no configured appearance. Opaque is forced on. */
    public String unknownRankColor = "#5A5A5A";
    /** Whether an unknown rank still draws a neutral rank bar. */
    public boolean drawBarForUnknownRank = true;
    /**
     * The rank roster, keyed by the rank's name ("Stone", {@code "Obsidian"}, …). A further rank
     * is simply a new key.
     */
    public Map<String, RankEntry> ranks = defaultRanks();

    /**
     * The old glyph-keyed rank map ({@code {"U+E1A8": {"displayName", "color"}}}), kept only so
     * old configs still deserialise. {@link ConfigManager} moves it into {@link #ranks} on load and
     * nulls this field out.
     */
    public @Nullable Map<String, LegacyRankEntry> rankGlyphs;

    // -------------------------------------------------------------- caches
    /** Drop cached entries when the player disconnects. */
    public boolean clearCacheOnDisconnect = true;
    /** Drop cached entries when returning to the main menu. */
    public boolean clearCacheOnMainMenu = true;
    /** Lifetime (minutes) of a cached entry. Negative values become {@code 0} on load. */
    public long cacheEntryTtlMinutes = 90;
    /** Whether the player database is kept between sessions. */
    public boolean persistPlayerDatabase = true;
    /** Retention (days) for player database entries. Negative values become {@code 0} on load. */
    public int databaseRetentionDays = 30;

    // --------------------------------------------------------------- auto who
    /** Master switch for the automatic {@code /who}-style lookup of unknown players. */
    public boolean autoWhoEnabled = true;
    /** The chat command submitted to learn levels. */
    public String autoWhoCommand = "who";
    /** Seconds to wait before the first lookup; clamped to {@code 0..300} on load. */
    public int autoWhoDelaySeconds = 5;
    /** Seconds with no new player before looking up; clamped to {@code 0..60} on load. */
    public int autoWhoSettleSeconds = 2;
    /** Unknown players needed before a lookup is sent; at least {@code 1}. */
    public int autoWhoMinUnknownPlayers = 3;
    /** Minimum seconds between lookups; clamped to {@code 0..3600} on load. */
    public int autoWhoCooldownSeconds = 120;
    /** Announce automatic lookups in chat. */
    public boolean autoWhoAnnounce = false;
    /** Hide the reply to an automatic lookup from chat. */
    public boolean autoWhoHideReply = true;

    // ------------------------------------------------------------ whitelist
    /**
     * Host suffixes recognised as Cubecraft. Entries without a dot are rejected on load (a
     * TLD-only "net" entry would match far too broadly).
     */
    public List<String> cubecraftDomains = defaultDomains();

    // -------------------------------------------------------- verbose logging
    /** Emit diagnostic log lines. */
    public boolean debugLogging = false;
    /** Also post diagnostic lines into chat. */
    public boolean debugToChat = false;

    /** Debug toggle: skip the Cubecraft server check. */
    public boolean debugIgnoreServerCheck = false;

    // ------------------------------------------------------------ limbo
    /** Flag the disk level-cache to be emptied on the NEXT launch. */
    public boolean clearCacheOnNextLoad = false;

    /** A named rank's appearance as serialised to the config file. The key of the enclosing map is the name. */
    @Environment(EnvType.CLIENT)
    public static class RankEntry {
        /** {@code "U+E1A8"} style code point. */
        public String glyph;
        /** RGB hex colour. */
        public String color;

        /**
         * Lets Gson build entries. A JSON entry without "glyph" leaves it null, and revalidate()
         * then skips that rank with a warning.
         */
        public RankEntry() {
        }

        /**
         * Argument order is glyph, then colour. Migration passes the old map key as the glyph.
         */
        public RankEntry(String glyph, String color) {
            this.glyph = glyph;
            this.color = color;
        }
    }

    /** One entry of the old {@code rankGlyphs} object, read only long enough to migrate. */
    @Environment(EnvType.CLIENT)
    public static class LegacyRankEntry {
        /**
         * A null or blank displayName makes migration use the glyph key as the rank name.
         */
        public String displayName;
        public String color;
    }

    /** The default rank roster. */
    public static Map<String, RankEntry> defaultRanks() {
        // LinkedHashMap keeps this order in the saved file. Each call returns a fresh mutable map,
        // so configs never share one roster.
        Map<String, RankEntry> map = new LinkedHashMap<>();
        map.put("Stone", new RankEntry("U+E1AB", "#9E9E9E"));
        map.put("Iron", new RankEntry("U+E1AC", "#FFFFFF"));
        map.put("Diamond", new RankEntry("U+E1AD", "#55FFFF"));
        map.put("Obsidian", new RankEntry("U+E1AE", "#A855F7"));
        return map;
    }

    /**
     * Also serves as ConfigManager's fallback whenever the configured list is missing, empty or
     * entirely rejected.
     */
    public static List<String> defaultDomains() {
        List<String> domains = new ArrayList<>();
        domains.add("cubecraft.net");
        domains.add("cubecraft.games");
        domains.add("cubecraftgames.net");
        // The returned list cannot be modified; ConfigManager copies it before adding to it.
        return Collections.unmodifiableList(domains);
    }

    /**
     * The config stores these as strings, matched case-insensitively against the constant names.
     * Renaming a constant turns existing values into the EVERYONE fallback.
     */
    @Environment(EnvType.CLIENT)
    public enum Visibility {EVERYONE, TEAMMATES_ONLY, ENEMIES_ONLY}

    /** How a rank is shown when {@link #showRankInNametag} is on. */
    @Environment(EnvType.CLIENT)
    public enum RankStyle {NAME, GLYPH, BAR}
}
