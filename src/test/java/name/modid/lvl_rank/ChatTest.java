package name.modid.lvl_rank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import name.modid.lvl_rank.client.network.AutoWhoRequester;
import name.modid.lvl_rank.client.parser.LevelParser;
import name.modid.lvl_rank.client.parser.ProfileHoverParser;
import name.modid.lvl_rank.client.parser.StructuredTextInspector;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Game messages: profile hovers, online-list replies, the message commands and debug reports. */
class ChatTest {
    static final String AUTO_WHO_NOW = "\"autoWhoDelaySeconds\": 0, \"autoWhoSettleSeconds\": 0, "
            + "\"autoWhoMinUnknownPlayers\": 1, \"autoWhoCooldownSeconds\": 0";
    GameFixture game;

    @BeforeEach
    void start() {
        game = GameFixture.fresh();
    }

    @Test
    void profileHoverRecordsLevelAndRankOfTheStatedOwnerAndLogsAnUnnamedRankOnce() {
        game.join("Alice", "Bob", "Erin");
        String log = GameFixture.printed(() -> {
            // The name stated in the hover wins over the name the hover sits on.
            game.host.receive(hover("Alice", "Name: Bob\nLevel: 7\nRank: \uE1AD"));
            game.host.receive(GameFixture.hovered("[Party] ", "Alice", "Level: 12"));
            game.host.receive(GameFixture.hovered("", "Erin", "Rank: \uE999"));
            game.host.receive(GameFixture.hovered("", "Erin", "Rank: \uE999"));
        });
        String cache = run("/cubeinfo cache");
        assertTrue(cache.contains(entry("Bob", 7, "Diamond")), cache);
        assertTrue(cache.contains(entry("Alice", 12, "unknown")), cache);
        assertTrue(cache.contains(entry("Erin", "unknown", "unnamed (U+E999)")), cache);
        assertEquals(1, log.split("Unnamed rank U\\+E999 seen", -1).length - 1, log);
    }

    @Test
    void hoverOwnerFallsBackToTheHoverTextThenTheCommaSection() {
        game.join("Alice", "Bob", "Carol");
        String log = GameFixture.printed(() -> {
            // The stated name is unknown and the segment holds no name: the first known name in the hover.
            game.host.receive(hover("[?]", "Name: Nobody\nCarol\nLevel: 30"));
            // A badge beside a name: the comma section around it, bounded on both sides.
            game.host.receive(text("Alice, ").method_10852(hover("\u2605", "Level: 40")).method_10852(text(" Bob, Carol")));
            // A hover starting at a comma has an empty section.
            game.host.receive(text("Alice").method_10852(hover(", \u2605", "Level: 50")).method_10852(text(", Carol")));
        });
        assertFalse(log.contains("Failed to inspect"), log);
        String cache = run("/cubeinfo cache");
        assertTrue(cache.contains(entry("Carol", 30, "unknown")), cache);
        assertTrue(cache.contains(entry("Bob", 40, "unknown")), cache);
        assertFalse(cache.contains("Alice |"), cache);
    }

    @Test
    void onlineListReplyToTheAutomaticWhoIsHiddenAndRanksOneGlyphPerName() {
        GameFixture.write("lvl_rank.json", "{" + AUTO_WHO_NOW + "}");
        game.join("Alice", "Bob", "Carol", "Dave", "Erin");
        game.type("/cubeinfo config reload");
        String sent = GameFixture.printed(() -> game.host.tick(1));
        assertTrue(sent.contains("[SENT] /who"), sent);

        game.type("Welcome back");
        class_2561 reply = text("There are 6 players online: ").method_10852(hover("\uE1AC Alice", "Rank: \uE1AE"))
                .method_10852(text(" \uE1AD Bob,, Carol Dave \uE1AB, Erin,"));
        game.host.receive(reply);
        assertTrue(game.chatText().endsWith("Welcome back"), game.chatText());
        String cache = run("/cubeinfo cache");
        assertTrue(cache.contains(entry("Alice", "unknown", "Obsidian")), cache);
        assertTrue(cache.contains(entry("Bob", "unknown", "Diamond")), cache);
        assertTrue(cache.contains(entry("Carol", "unknown", "unknown")), cache);
        assertTrue(cache.contains(entry("Dave", "unknown", "unknown")), cache);
        assertTrue(cache.contains(entry("Erin", "unknown", "unknown")), cache);

        // Once the reply window has run out, the same reply is shown.
        game.host.tick(AutoWhoRequester.REPLY_WINDOW_TICKS);
        game.host.receive(reply);
        assertTrue(game.chatText().contains("There are 6 players online"), game.chatText());
    }

    @Test
    void onlineListAwaitedWithHidingOffIsShownAndMapsGlyphsInOrder() {
        GameFixture.write("lvl_rank.json", "{" + AUTO_WHO_NOW + ", \"autoWhoHideReply\": false}");
        game.join("Alice", "Bob");
        game.type("/cubeinfo config reload");
        game.host.tick(1);
        assertEquals(List.of("who"), game.handler.sentCommands());
        // The server's icon before the header belongs to no name.
        game.type("\uE1A0 There is 2 players online: \uE1AB Alice \uE1AC Bob");
        assertTrue(game.chatText().contains("There is 2 players online"), game.chatText());
        String cache = run("/cubeinfo cache");
        assertTrue(cache.contains(entry("Alice", "unknown", "Stone")), cache);
        assertTrue(cache.contains(entry("Bob", "unknown", "Iron")), cache);
    }

    @Test
    void messageCommandsPrintTheLastMessageItsSegmentsEventsAndTheLastOnlineList() {
        game.join("Alice");
        assertTrue(run("/cubeinfo onlinelist").contains("No message captured yet"));
        class_2583 style = class_2583.field_24360.method_10949(new class_2568.class_10613(text("Level: 3")))
                .method_10958(new class_2558.class_10609("/party invite Alice"));
        game.host.receive(text("There are 1 players online: ").method_10852(text("\uE1ABAlice").method_10862(style)));

        String segments = run("/cubeinfo message segments");
        assertTrue(segments.contains("Segment: \"<U+E1AB>Alice\""), segments);
        assertTrue(segments.contains("Rank glyph: U+E1AB"), segments);
        assertTrue(segments.contains("Username: Alice"), segments);
        assertFalse(segments.contains("Hover type"), segments);
        String events = run("/cubeinfo message events");
        assertTrue(events.contains("Hover type: SHOW_TEXT"), events);
        assertTrue(events.contains("Hover text: \"Level: 3\""), events);
        assertTrue(events.contains("Click action: RUN_COMMAND"), events);
        assertTrue(events.contains("Click value: /party invite Alice"), events);

        game.type("Welcome to the lobby");
        String message = run("/cubeinfo message");
        assertTrue(message.contains("Message: Welcome to the lobby"), message);
        assertTrue(message.contains("Segments: 1"), message);
        assertFalse(message.contains("Segment: "), message);
        String list = run("/cubeinfo onlinelist");
        assertTrue(list.contains("Message: There are 1 players online: <U+E1AB>Alice"), list);
        assertTrue(list.contains("Click value: /party invite Alice"), list);
        // Debug logging is off, so no report was made.
        assertTrue(run("/cubeinfo message report").contains("No debug report captured."));
    }

    @Test
    void debugReportOfEachParsedMessageGoesToTheLogAndToChat() {
        game.join("Alice");
        game.type("/cubeinfo debug on");
        game.type("/cubeinfo debug chat");
        String log = GameFixture.printed(() -> game.host.receive(GameFixture.hovered("", "Alice", "Level: 12")));
        String detected = "[CubeInfo] Detected: Alice | UUID: " + GameFixture.uuid("Alice") + " | Level: 12";
        assertTrue(log.contains("CubeInfo - [CubeInfo] Message: Alice"), log);
        assertTrue(log.contains("CubeInfo - " + detected), log);
        assertTrue(log.contains("CubeInfo - [CubeInfo] Players touched: Alice"), log);
        assertTrue(game.chatText().contains(detected), game.chatText());
        // A message with nothing to resolve still gets a report while debugging.
        game.type("Welcome");
        String report = run("/cubeinfo message report");
        assertTrue(report.contains("Message: Welcome"), report);
        assertTrue(report.contains("Segment: \"Welcome\""), report);
    }

    @Test
    void messagesAreParsedOnlyOnCubeCraftUnlessTheServerCheckIsIgnored() {
        game.joinAt("example.org", "Alice");
        game.host.receive(GameFixture.hovered("", "Alice", "Level: 12"));
        assertTrue(run("/cubeinfo message").contains("No message captured yet"));
        GameFixture.write("lvl_rank.json", "{\"debugIgnoreServerCheck\": true}");
        game.type("/cubeinfo config reload");
        game.host.receive(GameFixture.hovered("", "Alice", "Level: 12"));
        assertTrue(run("/cubeinfo cache").contains(entry("Alice", 12, "unknown")));
    }

    @Test
    void levelParserFindsKeywordLevelsAndWholeProfileLinesWithinBounds() {
        assertEquals(42, LevelParser.findLevel("Rank: Iron | Level: 42 | Level: 7"));
        assertEquals(5, LevelParser.findLevel("LVL5"));
        assertEquals(100000, LevelParser.findLevel("levels 100000"));
        assertNull(LevelParser.findLevel("Level: 100001"));
        assertNull(LevelParser.findLevel("Level: 1234567"));
        assertNull(LevelParser.findLevel("Sublevel: 5"));
        assertNull(LevelParser.findLevel(null));
        assertEquals(1375, LevelParser.parseProfileLevelsLine(" Levels: 1,375 "));
        assertEquals(1375, LevelParser.parseProfileLevelsLine("levels : 1\u00A0375"));
        assertEquals(0, LevelParser.parseProfileLevelsLine("Levels: 0"));
        assertNull(LevelParser.parseProfileLevelsLine("Levels: 1,375 XP"));
        assertNull(LevelParser.parseProfileLevelsLine("Level: 12"));
        assertNull(LevelParser.parseProfileLevelsLine("Levels: 100,001"));
    }

    @Test
    void profileHoverParserReadsTheNameLineTheRankLineGlyphsAndTheLevel() {
        ProfileHoverParser.ProfileHover hover =
                ProfileHoverParser.parse("\uE1AA Name: Ann\n Name: Bob_1 \nLevel: 8\nRanks: \uE1AD \uDB80\uDC00");
        assertEquals("Bob_1", hover.username());
        assertEquals(8, hover.level());
        assertEquals(List.of(0xE1AD, 0xF0000), hover.rankGlyphs());
        assertEquals(0xE1AD, hover.primaryRankGlyph());
        ProfileHoverParser.ProfileHover other = ProfileHoverParser.parse("Name: Bob\nYour Rank: \uE1AB");
        assertEquals("Bob", other.username());
        assertNull(other.primaryRankGlyph());
        assertTrue(ProfileHoverParser.parse("Name: Al").isEmpty());
        assertTrue(ProfileHoverParser.parse(null).isEmpty());
    }

    @Test
    void escapeForLogShowsPrivateUseAndControlCharacters() {
        assertEquals("a <U+E1AB>b<U+0007><U+007F>~<U+F0000>\uD83D\uDE00<U+000A>",
                StructuredTextInspector.escapeForLog("a \uE1ABb\u0007\u007F~\uDB80\uDC00\uD83D\uDE00\n"));
    }

    private String run(String command) {
        return GameFixture.printed(() -> game.type(command));
    }

    private static class_5250 text(String literal) {
        return class_2561.method_43470(literal);
    }

    private static class_5250 hover(String literal, String hoverText) {
        return text(literal).method_10862(class_2583.field_24360.method_10949(new class_2568.class_10613(text(hoverText))));
    }

    private static String entry(String name, Object level, String rank) {
        return name + " | UUID: " + GameFixture.uuid(name) + " | Level: " + level + " | Rank: " + rank;
    }
}
