/*
 * These tests type /cubeinfo commands into the chat box of a fresh game where Alice has joined
 * play.cubecraft.net. Each one then checks the chat lines, the saved lvl_rank.json, the screen now
 * open or the printed output. Key bindings are looked up by translation key and pressed, and one
 * tick is run so the press is acted on.
 */
package name.modid.lvl_rank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import name.modid.lvl_rank.client.config.gui.CubeInfoConfigScreen;

import net.minecraft.class_304;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /cubeinfo status, debug, glyphs and config commands, and the key bindings. */
class CommandsTest {
    GameFixture game;

    @BeforeEach
    void start() {
        game = GameFixture.fresh().join("Alice");
    }

    @Test
    void statusPrintsServerCacheSettingsRanksAndAutoWhoDecision() {
        // The hover records Alice at level 12, which gives the "Cache: 1 players" line in the
        // status.
        game.host.receive(GameFixture.hovered("", "Alice", "Level: 12"));
        // One tick is far short of the join delay, so the status reports no sends and "waiting out
        // the join delay".
        game.host.tick(1);
        String status = """
                Server: play.cubecraft.net | CubeCraft: true
                Cache: 1 players, bound to play.cubecraft.net
                Nametags: true | Rank bars: true | Debug: false
                Level format: "[Lv. %d]" | Visibility: EVERYONE | Max distance: 48.0
                Mapped rank glyphs: 4 | Unmapped seen: 0
                Auto /who: ON | reply hidden: yes | sent 0x this session | now: waiting out the join delay""";
        // A bare /cubeinfo prints the same block as /cubeinfo status, so the block appears twice.
        game.type("/cubeinfo").type("/cubeinfo status");
        // The first chat line, "Alice", is the received hovered message itself.
        assertEquals("Alice\n" + status + "\n" + status, game.chatText().replace("[CubeInfo] ", ""));
    }

    @Test
    void debugShowsSwitchesAndSavesTheFlags() {
        // Debug starts OFF; toggle enables it. Both flags are written to the file right away,
        // without a config save.
        game.type("/cubeinfo debug").type("/cubeinfo debug toggle").type("/cubeinfo debug chat");
        String saved = GameFixture.read("lvl_rank.json");
        assertTrue(saved.contains("\"debugLogging\": true") && saved.contains("\"debugToChat\": true"), saved);
        // Once chat output is on, the enable and disable messages name both the game log and chat
        // as destinations.
        game.type("/cubeinfo debug off").type("/cubeinfo debug on").type("/cubeinfo debug");
        assertEquals("""
                Debug logging is OFF
                Debug logging ENABLED. Output goes to the game log.
                Debug output to chat: ON
                Debug logging DISABLED. Output goes to the game log and chat.
                Debug logging ENABLED. Output goes to the game log and chat.
                Debug logging is ON""", game.chatText().replace("[CubeInfo] ", ""));
    }

    @Test
    void glyphsListsConfiguredRanksAndUnnamedGlyphsSeen() {
        game.host.receive(GameFixture.hovered("", "Alice", "Rank: \uE999"));
        game.type("/cubeinfo glyphs");
        // Configured ranks come first with glyph and colour, then a "session:" section lists
        // unnamed glyphs seen, such as U+E999 from the hover above.
        assertTrue(game.chatText().matches("(?s).*Obsidian \\(U\\+E1AE\\) #A855F7.*session: \n.*U\\+E999 — name it.*"),
                game.chatText());
    }

    @Test
    void configCommandsOpenTheScreensAndSaveReloadAndLocateTheFile() {
        game.type("/cubeinfo config");
        assertInstanceOf(CubeInfoConfigScreen.class, game.host.client.field_1755);
        game.type("/cubeinfo config ranks");
        assertEquals("Rank colours", game.host.client.field_1755.describe().get(0));
        game.type("/cubeinfo config gui");
        assertInstanceOf(CubeInfoConfigScreen.class, game.host.client.field_1755);
        // The config is wiped first, so the save has to write the file again from the loaded
        // settings.
        GameFixture.wipeConfig();
        game.type("/cubeinfo config save");
        assertTrue(GameFixture.read("lvl_rank.json").contains("levelFormat"));
        game.type("/cubeinfo config reload").type("/cubeinfo config path");
        String path = GameFixture.CONFIG.resolve("lvl_rank.json").toString();
        // Chat holds only these three lines because the screen-opening commands above print
        // nothing.
        assertEquals("[CubeInfo] Config written to " + path + "\n[CubeInfo] Config reloaded from " + path
                + ".\n[CubeInfo] " + path, game.chatText());
    }

    private void press(String key) {
        class_304.byTranslationKey("key.lvl_rank." + key).press();
        // Without this tick the press has no effect on what the test checks next.
        game.host.tick(1);
    }

    @Test
    void keysInOneCategoryToggleDebugPrintTheLastReportAndOpenSettings() {
        for (String key : new String[] {"open_settings", "toggle_debug", "dump_message"}) {
            class_304 binding = class_304.byTranslationKey("key.lvl_rank." + key);
            // All three bindings share the lvl_rank:cubeinfo category and have code -1.
            assertEquals("lvl_rank:cubeinfo -1", binding.category().id() + " " + binding.code());
        }
        String shown = GameFixture.printed(() -> {
            press("dump_message");
            game.host.receive(GameFixture.hovered("", "Alice", "Level: 12"));
            press("dump_message");
            press("toggle_debug");
            game.host.receive(GameFixture.hovered("", "Alice", "Level: 13"));
        });
        // The dump before any message finds no CubeCraft message. The dump after one, with debug
        // off, finds no report. The toggle then enables logging.
        assertTrue(shown.matches("(?s).*BAR.*No CubeCraft message.*Nothing captured.*logging ENABLED.*"), shown);
        assertTrue(GameFixture.read("lvl_rank.json").contains("\"debugLogging\": true"));
        String printed = GameFixture.printed(() -> press("dump_message"));
        // With debugging on, the level 13 message produced a report, so the dump now prints it.
        assertTrue(printed.contains("Level: 13") && printed.contains("BAR] [CubeInfo] Printed"), printed);
        press("open_settings");
        assertInstanceOf(CubeInfoConfigScreen.class, game.host.client.field_1755);
    }
}
