/*
 * Checks the tab list side. Ranks are read from display names and team prefixes or suffixes, on a
 * 20-tick scan or via /cubeinfo db scan. Each row gets a level and a rank bar, and /cubeinfo
 * tablist prints a report. drawTabList renders the list into a captured log of FILL and DRAW
 * lines. assertRank reads the /cubeinfo cache output for a player whose level was never learned.
 */
package name.modid.lvl_rank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import name.modid.lvl_rank.client.CubeInfo;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The tab list: ranks read from it, levels and rank bars drawn on it, and /cubeinfo tablist. */
class TabListTest {
    GameFixture game;

    @BeforeEach
    void start() {
        game = GameFixture.fresh();
    }

    /** Adds a tab entry with an optional display name and team. */
    private void entry(String name, String display, class_268 team) {
        // Without a display name, the scan looks at the team instead.
        class_640 entry = new class_640(GameFixture.profile(name));
        if (display != null) entry.setDisplayName(class_2561.method_43470(display));
        entry.setTeam(team);
        game.handler.addPlayer(entry);
    }

    private static class_268 team(String prefix, String suffix) {
        // Every team made here is called "t".
        class_268 team = new class_268("t");
        team.setPrefix(class_2561.method_43470(prefix));
        team.setSuffix(class_2561.method_43470(suffix));
        return team;
    }

    private String drawTabList() {
        // Renders at width 320 and returns what the draw calls printed.
        return GameFixture.printed(() -> new class_355(game.host.client)
                .method_1919(new class_332(), 320, new class_269(), new class_266()));
    }

    private void assertRank(String name, String rank) {
        // Ranks here come from the tab list only, so the level is always unknown.
        String line = GameFixture.uuid(name) + " | Level: unknown | Rank: " + rank;
        assertTrue(game.chatText().contains(line), game.chatText());
    }

    @Test
    void scanRecordsRanksFromTheTabListEveryTwentyTicks() {
        game.join();
        entry("Alice", "\uE1AB Alice", null);
        entry("Bob", null, team("\uE1AD ", ""));
        entry("Carol", "\uE1A0 Carol", null);
        entry("Dave", "\uE1AE Dave", null);
        // Dave has a rank recorded before any scan.
        CubeInfo.cache().recordRankGlyph(GameFixture.uuid("Dave"), "Dave", 0xE1AC, true);
        game.host.tick(19);
        game.type("/cubeinfo cache");
        // Before the 20th tick only Dave is cached, so no scan has run yet.
        assertTrue(game.chatText().contains("Cache (1 players"), game.chatText());
        game.host.tick(1);
        game.type("/cubeinfo cache");
        assertRank("Alice", "Stone");
        assertRank("Bob", "Diamond");
        // Carol is cached, but her glyph is not one of the configured ranks.
        assertRank("Carol", "unknown");
        // Dave keeps the rank recorded earlier rather than the glyph in his display name.
        assertRank("Dave", "Iron");
    }

    @Test
    void scanPrefersTheDisplayNameAndTheFirstConfiguredGlyph() {
        game.join();
        // Alice's display-name glyph wins over her team prefix.
        entry("Alice", "\uE1AB Alice", team("\uE1AC ", ""));
        // Bob's display-name glyph is not a configured rank, so the team suffix gives his rank.
        entry("Bob", "\uE1A0 Bob", team("", " \uE1AE"));
        // Carol's first glyph is not a configured rank; the next one is used.
        entry("Carol", "\uE100\uE1AD Carol", null);
        game.type("/cubeinfo db scan").type("/cubeinfo db scan").type("/cubeinfo cache");
        // The second scan finds nothing new, since every rank it finds is already cached.
        assertTrue(game.chatText().contains("Player list swept, 3 new rank(s) found.\n"
                + "[CubeInfo] Player list swept, 0 new rank(s) found."), game.chatText());
        assertRank("Alice", "Stone");
        assertRank("Bob", "Obsidian");
        assertRank("Carol", "Diamond");
    }

    @Test
    void tabRowsShowTheLevelAndARankBarLeftOfTheName() {
        game.join("Alice", "Bob");
        CubeInfo.cache().recordLevel(GameFixture.uuid("Alice"), "Alice", 12);
        CubeInfo.cache().recordRankGlyph(GameFixture.uuid("Alice"), "Alice", 0xE1AB, true);
        // Rows are 9 apart, and each gets a bar 3 wide at x 10, grey for an unknown rank. The name
        // follows a space left for the bar.
        assertEquals("""
                [FILL] 10,10 to 13,18 #FF5A5A5A
                [DRAW] 10,10  Me
                [FILL] 10,19 to 13,27 #FF9E9E9E
                [DRAW] 10,19  Alice [Lv. 12]
                [FILL] 10,28 to 13,36 #FF5A5A5A
                [DRAW] 10,28  Bob
                """, drawTabList());
    }

    @Test
    void tabRowsFollowTheirSwitchesAndTheBarWidth() {
        game.join("Alice");
        CubeInfo.cache().recordLevel(GameFixture.uuid("Alice"), "Alice", 12);
        CubeInfo.cache().recordRankGlyph(GameFixture.uuid("Alice"), "Alice", 0xE1AB, true);
        CubeInfo.config().drawBarForUnknownRank = false;
        CubeInfo.config().showLevelInTabList = false;
        // Without bars for unknown ranks, Me has no bar and no leading space; with tab levels off,
        // Alice loses her level.
        assertEquals("[DRAW] 10,10 Me\n[FILL] 10,19 to 13,27 #FF9E9E9E\n[DRAW] 10,19  Alice\n", drawTabList());
        CubeInfo.config().showLevelInTabList = true;
        CubeInfo.config().enableRankBars = false;
        // With rank bars off, no row has a bar or the space for it.
        assertEquals("[DRAW] 10,10 Me\n[DRAW] 10,19 Alice [Lv. 12]\n", drawTabList());
        CubeInfo.config().enableRankBars = true;
        CubeInfo.config().rankBarWidth = 6;
        // revalidate applies the new width before drawing.
        CubeInfo.configManager().revalidate();
        String wide = drawTabList();
        // A 6-wide bar fills x 10 to 16, and the text gets more leading spaces.
        assertTrue(wide.contains("[FILL] 10,19 to 16,27 #FF9E9E9E\n[DRAW] 10,19   Alice [Lv. 12]"), wide);
        // Outside a render the row text is left alone.
        class_640 alice = List.copyOf(game.handler.method_2880()).get(1);
        // Index 1 is Alice, after the local player.
        assertEquals("Alice", new class_355(game.host.client).method_1918(alice).getString());
    }

    @Test
    void nothingIsScannedOrDrawnOffCubeCraft() {
        game.joinAt("mc.example.org");
        entry("Alice", "\uE1AB Alice", null);
        game.host.tick(40);
        game.type("/cubeinfo cache");
        // Off CubeCraft, the ticks scan nothing.
        assertTrue(game.chat().contains("[CubeInfo] Player cache is empty."), game.chatText());
        CubeInfo.cache().recordLevel(GameFixture.uuid("Alice"), "Alice", 12);
        // Even with a level cached, the row shows only the display name as the server sent it.
        assertEquals("[DRAW] 10,10 Me\n[DRAW] 10,19 \uE1AB Alice\n", drawTabList());
    }

    @Test
    void tablistCommandPrintsDisplayNamesAndTeams() {
        game.join();
        entry("Alice", "\uE1AB Alice", null);
        entry("Bob", null, team("[R] ", " \uE1AD"));
        game.type("/cubeinfo tablist");
        assertEquals(Stream.of("Tab list (3 entries):", "  Me:", "    Display name: (none)", "    Team: (none)",
                "  Alice:", "    Display name: \"<U+E1AB> Alice\"", "    Team: (none)",
                "  Bob:", "    Display name: (none)", "    Team: t | Prefix: \"[R] \" | Suffix: \" <U+E1AD>\"")
                .map(line -> "[CubeInfo] " + line).toList(), game.chat());
        game.host.disconnect();
        game.type("/cubeinfo tablist");
        // After the disconnect there is no player list to print.
        assertTrue(game.chatText().endsWith("No player list available (not connected, or it is empty)."));
    }
}
