/*
 * Each test starts from a fresh config with Alice on play.cubecraft.net, writes lvl_rank.json and
 * reloads it. The reload helper then runs status and glyphs, so chat shows the values the manager
 * now uses. ConfigManager accessors and the raw config fields give the same values as numbers. The
 * last tests call the static parsers for code points, colours and hosts directly.
 */
package name.modid.lvl_rank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.config.ConfigManager;
import name.modid.lvl_rank.client.config.CubeInfoConfig;
import name.modid.lvl_rank.client.network.CubeCraftDetector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A present lvl_rank.json read and validated on reload, and the parsing rules it rests on. */
class ConfigTest {
    GameFixture game;

    @BeforeEach
    void start() {
        game = GameFixture.fresh().join("Alice");
    }

    /**
     * The whole chat is returned, including lines from earlier reloads in the same test.
     */
    private String reload(String json) {
        GameFixture.write("lvl_rank.json", json);
        game.type("/cubeinfo config reload").type("/cubeinfo status").type("/cubeinfo glyphs");
        return game.chatText();
    }

    @Test
    void reloadValidatesThePresentFileAndWritesFixesBackOnlyOnSave() {
        // Joining play.example.org makes the server check depend on the domain list written below.
        game.joinAt("play.example.org");
        String chat = reload("""
                {"levelFormat": "%s %s", "maxNametagDistance": 0, "levelVisibility": " teammates_only ",
                "autoWhoCommand": " ", "cubecraftDomains": ["org", "Example.ORG.."],
                "ranks": {"Gold": {"glyph": "U+E200", "color": "x"}}}""");
        // "%s %s" falls back to "[Lv. %d]" and " teammates_only " becomes TEAMMATES_ONLY. Distance
        // 0 becomes 48.0, a blank command shows as "(none)" with auto /who off, and colour "x"
        // becomes #9E9E9E.
        assertTrue(chat.matches("(?s).*example.org \\| CubeCraft: true.*\\[Lv. %d]\" \\| Visibility: TEAMMATES_ONLY \\|"
                + " Max distance: 48.0.*Auto /\\(none\\): off.*Gold \\(U\\+E200\\) #9E9E9E.*"), chat);
        // A reload leaves the file untouched; the corrected values reach it only through the save
        // below.
        assertTrue(GameFixture.read("lvl_rank.json").contains("\"maxNametagDistance\": 0,"));
        game.type("/cubeinfo config save");
        String saved = GameFixture.read("lvl_rank.json");
        assertTrue(saved.contains("maxNametagDistance\": 48.0") && saved.contains("autoWhoEnabled\": false"), saved);
    }

    @Test
    void unusableValuesFallBackOrAreClamped() {
        reload("""
                {"rankNametagStyle": "glyph", "levelVisibility": "x", "rankBarWidth": 0, "levelColor": "#FFF",
                "unknownRankColor": "x", "levelFormat": "Level", "autoWhoDelaySeconds": 999, "autoWhoSettleSeconds": -5,
                "autoWhoMinUnknownPlayers": 0, "autoWhoCooldownSeconds": 9999, "cacheEntryTtlMinutes": -1,
                "databaseRetentionDays": -3, "cubecraftDomains": ["net", " "]}""");
        var m = CubeInfo.configManager();
        var c = m.get();
        // "glyph" matches GLYPH regardless of case, visibility "x" falls back to EVERYONE, "Level"
        // has no %d and falls back, and "net" with a blank entry leaves the default domains.
        assertEquals(List.of(CubeInfoConfig.RankStyle.GLYPH, CubeInfoConfig.Visibility.EVERYONE, "[Lv. %d]",
                CubeInfoConfig.defaultDomains()), List.of(m.rankStyle(), m.visibility(), m.levelFormat(), m.domains()));
        // Width 0 becomes 1 and "#FFF" (three digits) gives the default 0xFFFFD54F. Delay 999 caps
        // at 300, settle -5 and retention -3 become 0, minimum 0 becomes 1, cooldown 9999 caps at
        // 3600 and TTL -1 becomes 0.
        assertEquals(List.of(1, 0xFFFFD54F, 0xFF9E9E9E, 300, 0, 1, 3600, 0, 0L), List.of(m.rankBarWidth(),
                m.levelArgb(), m.unknownRankArgb(), c.autoWhoDelaySeconds, c.autoWhoSettleSeconds,
                c.autoWhoMinUnknownPlayers, c.autoWhoCooldownSeconds, c.databaseRetentionDays, c.cacheEntryTtlMinutes));
        reload("{\"rankBarWidth\": 9, \"rankNametagStyle\": \"x\"}");
        // Width 9 caps at 6, and an unknown style falls back to NAME.
        assertEquals(List.of(6, CubeInfoConfig.RankStyle.NAME), List.of(m.rankBarWidth(), m.rankStyle()));
    }

    @Test
    void legacyRankGlyphsAreMigratedToNamedRanksAndWrittenBack() {
        String chat = reload("""
                {"rankGlyphs": {"U+E1AB": {"displayName": "Stone", "color": "#111111"},
                "U+E1AC": {"displayName": "Stone"}, "U+E300": {"displayName": " ", "color": "#333333"}}}""");
        // U+E1AC repeats the name "Stone" and is dropped. The blank name for U+E300 becomes its
        // code point. The default Iron rank is gone, so migrated ranks replace the defaults.
        assertTrue(chat.contains("Stone (U+E1AB) #111111") && chat.contains("U+E300 (U+E300) #333333")
                && !chat.contains("U+E1AC") && !chat.contains("Iron"), chat);
        String saved = GameFixture.read("lvl_rank.json");
        assertTrue(saved.contains("\"U+E300\": {") && !saved.contains("rankGlyphs"), saved);
    }

    @Test
    void clearCacheOnNextLoadWipesTheCacheOnceOnReload() {
        game.host.receive(GameFixture.hovered("", "Alice", "Level: 12"));
        game.type("/cubeinfo status");
        reload("{\"clearCacheOnNextLoad\": true}");
        game.type("/cubeinfo config reload");
        // The status before the reload shows one cached player and the one after shows none, with
        // "cache cleared" between them.
        assertTrue(game.chatText().matches("(?s).*Cache: 1 .*cache cleared.*Cache: 0 .*"), game.chatText());
        // The final reload ends with the plain "reloaded from … lvl_rank.json." line.
        assertTrue(game.chat().getLast().endsWith("lvl_rank.json."));
    }

    @Test
    void codePointsParseFromPrefixesBareHexOrOneLiteralCharacter() {
        // A single character is read literally before hex, so "A" gives 65 rather than 10. "-1",
        // "zz", a blank and a value too large for a code point all give null.
        assertEquals(Arrays.asList(0xE1AB, 0xE1AB, 0xE1AB, 0xE1AB, 65, null, null, null, null, null),
                Stream.of(" u+e1ab ", "0XE1AB", "e1ab", "\uE1AB", "A", null, " ", "zz", "-1", "FFFFFFFFFF")
                        .map(ConfigManager::parseCodePoint).toList());
    }

    @Test
    void coloursNeedExactlySixHexDigits() {
        // Only exactly six hex digits are accepted, after an optional "#" or "0x". Null, eight
        // digits or non-hex return the fallback of 1.
        assertEquals(List.of(0xA855F7, 0xA855F7, 0xA855F7, 1, 1, 1), Stream.of(" #a855f7 ", "0xA855F7", "A855F7",
                null, "#FFD54F80", "#GGGGGG").map(value -> ConfigManager.parseColor(value, 1)).toList());
    }

    @Test
    void hostsLoseCaseBracketsPortAndTrailingDotsAndMatchDotBoundedSuffixes() {
        // Brackets allow an IPv6 address with a port, while a bare "::1" gives null.
        assertEquals(Arrays.asList("play.example.org", "::1", null),
                Stream.of(" Play.Example.ORG.:25565 ", "[::1]:25565", "::1")
                        .map(CubeCraftDetector::normaliseHost).toList());
        List<String> domains = List.of("b.a.net", "a.net");
        // For "x.b.a.net", b.a.net (listed first) is returned although a.net also matches.
        // "xa.net" fails because a suffix has to start at a dot.
        assertEquals(Arrays.asList("a.net", "a.net", "b.a.net", null),
                Stream.of("a.net", "eu.a.net", "x.b.a.net", "xa.net")
                        .map(host -> CubeCraftDetector.matchedDomain(host, domains)).toList());
    }
}
