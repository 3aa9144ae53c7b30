package name.modid.lvl_rank.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.model.RankAppearance;
import name.modid.lvl_rank.client.network.AutoWhoRequester;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

/**
 * Loads, saves and validates {@code config/lvl_rank.json}.
 *
 * <p>Everything is resolved eagerly once per validation into plain fields, so readers never
 * re-parse colour strings.
 */
@Environment(EnvType.CLIENT)
public final class ConfigManager {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /** Fallback colour for unparsable rank and unknown-rank colours. */
    private static final int DEFAULT_UNKNOWN_COLOR = 0x9E9E9E;
    /**
     * Same RGB as the default levelColor; used when that string does not parse.
     */
    private static final int DEFAULT_LEVEL_COLOR = 0xFFD54F;

    /** Resolved lazily on the first {@link #path()} call. */
    private volatile @Nullable Path resolvedPath;

    /**
     * Holds defaults until load() runs, so readers get a usable config before any file is read.
     */
    private volatile CubeInfoConfig config = new CubeInfoConfig();

    // Resolved, immutable views — see revalidate().
    private volatile Map<Integer, RankAppearance> rankAppearances = Map.of();
    /**
     * These start values apply until the first revalidate(); the ARGB ones already carry the
     * opaque 0xFF alpha.
     */
    private volatile List<String> domains = CubeInfoConfig.defaultDomains();
    private volatile int unknownRankArgb = 0xFF9E9E9E;
    private volatile int levelArgb = 0xFFFFD54F;
    private volatile String levelFormat = "[Lv. %d]";
    private volatile CubeInfoConfig.Visibility visibility = CubeInfoConfig.Visibility.EVERYONE;
    private volatile CubeInfoConfig.RankStyle rankStyle = CubeInfoConfig.RankStyle.NAME;
    private volatile int rankBarWidth = 3;

    /** Bumped on every revalidate(); callers can use it to invalidate derived caches. */
    private volatile int generation = 0;

    /** The raw, validated config. Mutating it directly requires a later {@link #revalidate()}. */
    public CubeInfoConfig get() {
        return config;
    }

    public int generation() {
        return generation;
    }

    public Path path() {
        // Lazy init without a lock: concurrent first calls may both resolve, but they compute the
        // same path.
        Path path = resolvedPath;
        if (path == null) {
            path = FabricLoader.getInstance().getConfigDir().resolve("lvl_rank.json");
            resolvedPath = path;
        }
        return path;
    }

    // -------------------------------------------------------------- resolved views

    /** Rank code point → resolved name + colour. Absent keys mean "unknown rank". */
    public Map<Integer, RankAppearance> rankAppearances() {
        return rankAppearances;
    }

    public List<String> domains() {
        return domains;
    }

    /** Opaque ARGB used for ranks with no configured appearance. */
    public int unknownRankArgb() {
        return unknownRankArgb;
    }

    /** Opaque ARGB used for the level number itself. */
    public int levelArgb() {
        return levelArgb;
    }

    public String levelFormat() {
        return levelFormat;
    }

    public CubeInfoConfig.Visibility visibility() {
        return visibility;
    }

    public CubeInfoConfig.RankStyle rankStyle() {
        return rankStyle;
    }

    public int rankBarWidth() {
        return rankBarWidth;
    }

    /** The resolved appearance for a rank code point, or {@code null} if CubeInfo does not know it. */
    public @Nullable RankAppearance appearanceFor(@Nullable Integer codePoint) {
        // The null guard matters before load(). The initial Map.of() throws NullPointerException
        // on get(null).
        return codePoint == null ? null : rankAppearances.get(codePoint);
    }

    // -------------------------------------------------------------------- i/o

    /**
     * Reads the config file, filling in defaults for anything missing and rewriting the file
     * when it was absent, unreadable, empty or migrated.
     *
     * @return whether the previous session asked for its disk cache to be wiped
     */
    public boolean load() {
        // Used as is when the file is missing, empty or unreadable.
        CubeInfoConfig loaded = new CubeInfoConfig();
        boolean writeBack = false;
        Path file = path();

        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Gson returns null for a file with no JSON content, which is handled as "empty"
                // below.
                CubeInfoConfig parsed = GSON.fromJson(reader, CubeInfoConfig.class);
                if (parsed != null) {
                    loaded = parsed;
                } else {
                    CubeInfo.LOGGER.warn("{}Config file was empty, using defaults.", CubeInfo.PREFIX);
                    writeBack = true;
                }
            } catch (IOException | JsonSyntaxException e) {
                CubeInfo.LOGGER.warn("{}Could not read {} ({}), falling back to defaults.",
                        CubeInfo.PREFIX, file, e.toString());
                // The unreadable file will be overwritten with the defaults by save().
                writeBack = true;
            }
        } else {
            // First launch: materialise the default file so users have something to edit.
            writeBack = true;
        }

        // The flag is cleared and saved before returning, so one request wipes the cache exactly
        // once.
        boolean wipeCache = loaded.clearCacheOnNextLoad;
        if (wipeCache) {
            loaded.clearCacheOnNextLoad = false;
            writeBack = true;
        }

        // Migration must run before revalidate() so that migrated ranks are resolved.
        if (migrateLegacyRanks(loaded)) {
            writeBack = true;
        }

        this.config = loaded;
        // revalidate() reads this.config, so the assignment has to come first.
        revalidate();

        // Saving after revalidate() writes the clamped numbers and any autoWho switch-off back to
        // disk.
        if (writeBack) {
            save();
        }
        return wipeCache;
    }

    public void save() {
        Path file = path();
        try {
            // The config directory may not exist yet; this is a no-op when it does.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            CubeInfo.LOGGER.warn("{}Could not write {}: {}", CubeInfo.PREFIX, file, e.toString());
        }
    }

    /**
     * Moves the old glyph-keyed {@code rankGlyphs} map into the name-keyed layout
     * ({@link CubeInfoConfig#ranks}).
     */
    private static boolean migrateLegacyRanks(CubeInfoConfig c) {
        // An empty legacy map is dropped, but that alone does not trigger a rewrite.
        if (c.rankGlyphs == null || c.rankGlyphs.isEmpty()) {
            c.rankGlyphs = null;
            return false;
        }

        Map<String, CubeInfoConfig.RankEntry> migrated = new LinkedHashMap<>();
        for (Map.Entry<String, CubeInfoConfig.LegacyRankEntry> entry : c.rankGlyphs.entrySet()) {
            CubeInfoConfig.LegacyRankEntry value = entry.getValue();
            if (value == null) continue;
            // First glyph wins on a name collision.
            String displayKey = value.displayName != null && !value.displayName.isBlank()
                    ? value.displayName : entry.getKey();
            // Example: {"U+E1AB": {"displayName": "Stone", "color": "#9E9E9E"}} becomes ranks
            // {"Stone": {glyph "U+E1AB", color "#9E9E9E"}}. A blank displayName makes the glyph
            // string the name.
            migrated.putIfAbsent(displayKey, new CubeInfoConfig.RankEntry(entry.getKey(), value.color));
        }

        // Replaces the roster wholesale, including the defaults Gson left in place.
        c.ranks = migrated;
        c.rankGlyphs = null;
        CubeInfo.LOGGER.info("{}Migrated {} rank(s) from the old glyph-keyed config format to name-keyed 'ranks'.",
                CubeInfo.PREFIX, migrated.size());
        return true;
    }

    // --------------------------------------------------------------- validation

    /**
     * Re-derives every resolved field from the raw {@link #config}. Safe to call after an
     * in-memory config edit.
     */
    public void revalidate() {
        // Works on one snapshot, so a config swapped mid-run is not half-applied.
        CubeInfoConfig c = config;

        // Built privately and published once, so readers never see a partly filled map.
        Map<Integer, RankAppearance> parsedRanks = new HashMap<>();
        if (c.ranks != null) {
            for (Map.Entry<String, CubeInfoConfig.RankEntry> entry : c.ranks.entrySet()) {
                CubeInfoConfig.RankEntry value = entry.getValue();
                // The key is the rank's name, stored as written.
                String rankName = entry.getKey();
                if (value == null || value.glyph == null) {
                    CubeInfo.LOGGER.warn("{}Ignoring rank '{}': no glyph configured.", CubeInfo.PREFIX, rankName);
                    continue;
                }
                Integer codePoint = parseCodePoint(value.glyph);
                if (codePoint == null) {
                    CubeInfo.LOGGER.warn("{}Ignoring rank '{}': its glyph '{}' is not a valid code point.",
                            CubeInfo.PREFIX, rankName, value.glyph);
                    continue;
                }
                // An unparsable colour still keeps the rank, drawn in the grey fallback.
                int rgb = parseColor(value.color, DEFAULT_UNKNOWN_COLOR);
                // Duplicate glyphs are tolerated: the map keeps one entry per code point.
                parsedRanks.put(codePoint, new RankAppearance(rankName, rgb));
            }
        }
        rankAppearances = Collections.unmodifiableMap(parsedRanks);

        // Domains: an absent/empty list falls back to the defaults, and entries collapse to one
        // canonical shape — lower case, no trailing dot. An entry without a dot would match far
        // too broadly, so it is rejected.
        List<String> normalisedDomains = new ArrayList<>();
        List<String> source = (c.cubecraftDomains == null || c.cubecraftDomains.isEmpty())
                ? CubeInfoConfig.defaultDomains() : c.cubecraftDomains;
        for (String domain : source) {
            if (domain == null) continue;
            String normalised = domain.trim().toLowerCase(Locale.ROOT);
            // Strips every trailing dot, so "CubeCraft.NET.." becomes "cubecraft.net".
            while (normalised.endsWith(".")) {
                normalised = normalised.substring(0, normalised.length() - 1);
            }
            // Blank entries are skipped silently; only dot-less ones are logged.
            if (normalised.isEmpty() || !normalised.contains(".")) {
                if (!normalised.isEmpty()) {
                    CubeInfo.LOGGER.warn("{}Ignoring suspicious cubecraftDomains entry '{}': "
                            + "a bare host without a dot would match far too broadly.",
                            CubeInfo.PREFIX, domain);
                }
                continue;
            }
            normalisedDomains.add(normalised);
        }
        // If every entry was rejected, the defaults apply, so the list is never empty.
        if (normalisedDomains.isEmpty()) {
            normalisedDomains.addAll(CubeInfoConfig.defaultDomains());
        }
        domains = Collections.unmodifiableList(normalisedDomains);

        // Example: "#A855F7" becomes 0xA855F7, then 0xFFA855F7 once alpha is forced.
        unknownRankArgb = 0xFF000000 | parseColor(c.unknownRankColor, DEFAULT_UNKNOWN_COLOR);
        levelArgb = 0xFF000000 | parseColor(c.levelColor, DEFAULT_LEVEL_COLOR);
        levelFormat = sanitiseFormat(c.levelFormat);
        visibility = parseVisibility(c.levelVisibility);
        rankStyle = parseEnum(CubeInfoConfig.RankStyle.class, c.rankNametagStyle,
                CubeInfoConfig.RankStyle.NAME, "rankNametagStyle");
        // Example: 0 becomes 1 and 9 becomes 6.
        rankBarWidth = Math.max(1, Math.min(6, c.rankBarWidth));
        // These fixes change the raw config itself. They reach disk only when a save follows.
        if (c.maxNametagDistance <= 0.0) {
            c.maxNametagDistance = 48.0;
        }
        if (c.cacheEntryTtlMinutes < 0) {
            c.cacheEntryTtlMinutes = 0;
        }
        if (c.databaseRetentionDays < 0) {
            c.databaseRetentionDays = 0;
        }

        // AutoWho: keep the raw numbers in sane ranges, and switch the feature off when the
        // configured command is not usable.
        c.autoWhoDelaySeconds = Math.clamp(c.autoWhoDelaySeconds, 0, 300);
        c.autoWhoSettleSeconds = Math.clamp(c.autoWhoSettleSeconds, 0, 60);
        c.autoWhoMinUnknownPlayers = Math.max(1, c.autoWhoMinUnknownPlayers);
        c.autoWhoCooldownSeconds = Math.clamp(c.autoWhoCooldownSeconds, 0, 3600);
        // Only warns when the feature is on. A bad command with autoWho off is left alone.
        if (c.autoWhoEnabled
                && AutoWhoRequester.sanitiseCommand(c.autoWhoCommand) == null) {
            CubeInfo.LOGGER.warn("{}autoWhoCommand '{}' is not a usable command; automatic sending stays off.",
                    CubeInfo.PREFIX, c.autoWhoCommand);
            c.autoWhoEnabled = false;
        }

        // Bumped last. It is a volatile write, so a reader that sees the new generation also sees
        // every field set above.
        generation++;
    }

    /**
     * Parses a single code point from {@code U+E1A8}, {@code 0xE1A8} or bare hex digits.
     * A single literal character is accepted too (for configs pasting the glyph directly).
     * Returns {@code null} for anything that is not a valid code point.
     */
    public static @Nullable Integer parseCodePoint(@Nullable String key) {
        if (key == null) return null;
        String trimmed = key.trim();
        if (trimmed.isEmpty()) return null;

        String hex = trimmed;
        // Both prefixes match case-insensitively, so "u+e1ab" and "0XE1AB" are accepted.
        if (hex.regionMatches(true, 0, "U+", 0, 2)) {
            hex = hex.substring(2);
        } else if (hex.regionMatches(true, 0, "0x", 0, 2)) {
            hex = hex.substring(2);
        } else if (trimmed.codePointCount(0, trimmed.length()) == 1) {
            return trimmed.codePointAt(0);
        }

        try {
            // Signs parse, so "-1" gets through to the validity check and is rejected there.
            // Values above 0x10FFFF are rejected too, and input that overflows an int throws.
            int codePoint = Integer.parseInt(hex, 16);
            return Character.isValidCodePoint(codePoint) ? codePoint : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Parses {@code #RRGGBB} / {@code RRGGBB} / {@code 0xRRGGBB} to packed RGB, or the fallback. */
    public static int parseColor(@Nullable String value, int fallback) {
        if (value == null) return fallback;
        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.regionMatches(true, 0, "0x", 0, 2)) {
            hex = hex.substring(2);
        }
        // Exactly six digits are required: "#FFF" and "#FFD54F80" both give the fallback.
        if (hex.length() != 6) return fallback;
        try {
            // The mask keeps the result within 24 bits even when the digits carry a sign.
            return Integer.parseInt(hex, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String sanitiseFormat(@Nullable String format) {
        String candidate = (format == null || format.isBlank()) ? "[Lv. %d]" : format;
        try {
            // A probe with 127: "[Lv. %d]" renders "[Lv. 127]". A template with no conversion
            // renders unchanged. One needing a second argument throws an IllegalArgumentException
            // subclass.
            String rendered = String.format(Locale.ROOT, candidate, 127);
            if (rendered.equals(candidate)) {
                throw new IllegalArgumentException("missing %d");
            }
            return candidate;
        } catch (IllegalArgumentException e) {
            CubeInfo.LOGGER.warn("{}levelFormat '{}' is not a valid single-integer format, using '[Lv. %d]'.",
                    CubeInfo.PREFIX, candidate);
            return "[Lv. %d]";
        }
    }

    private static CubeInfoConfig.Visibility parseVisibility(@Nullable String value) {
        return parseEnum(CubeInfoConfig.Visibility.class, value,
                CubeInfoConfig.Visibility.EVERYONE, "levelVisibility");
    }

    private static <E extends Enum<E>> E parseEnum(Class<E> type, @Nullable String value, E fallback, String key) {
        if (value == null) return fallback;
        try {
            // Trimmed and matched case-insensitively: " teammates_only " gives TEAMMATES_ONLY.
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            CubeInfo.LOGGER.warn("{}Unknown {} '{}', using {}.", CubeInfo.PREFIX, key, value, fallback);
            return fallback;
        }
    }
}
