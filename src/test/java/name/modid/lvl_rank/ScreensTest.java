/*
 * Drives the settings screen and the rank colour screen through their widgets. describe() gives
 * one line per widget after a leading title line, widget() finds a widget by that line, and type()
 * writes into a text field by index. Closing the screen or pressing Done is where changes are
 * saved. The tests read them back from lvl_rank.json, chat commands and the drawn output.
 */
package name.modid.lvl_rank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.config.gui.CubeInfoConfigScreen;
import name.modid.lvl_rank.client.config.gui.RankAppearanceScreen;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.launch.Host;

/** The settings screen and the rank colour screen. */
class ScreensTest {
    GameFixture game;

    @BeforeEach
    void start() {
        game = GameFixture.fresh();
    }

    private <T extends class_437> T open(T screen) {
        game.host.client.method_1507(screen);
        return screen;
    }

    /**
     * Widget i is described on line i + 1, after the title line. lastIndexOf picks the last match,
     * since a line such as "#FFFFFF" can appear more than once.
     */
    private static class_339 widget(class_437 screen, String line) {
        List<String> lines = screen.describe();
        assertTrue(lines.contains(line), lines.toString());
        return screen.widgets().get(lines.lastIndexOf(line) - 1);
    }

    private static void type(class_437 screen, int field, String text) {
        ((class_342) screen.widgets().get(field)).method_1852(text);
    }

    @Test
    void settingsScreenSavesRevalidatesAndRefreshesDetectionOnClose() {
        game.joinAt("play.example.org");
        // Setting the domain list directly does not by itself show up in status; the check after
        // close expects "CubeCraft: true".
        CubeInfo.config().cubecraftDomains = List.of("example.org");
        var screen = open(new CubeInfoConfigScreen(null));
        assertTrue(screen.describe().containsAll(List.of("Nametag levels", "Tab list", "Automatic /who", "Player cache",
                "Debugging", "Actions")), screen.describe().toString());
        widget(screen, "Debug logging: OFF").press();
        // One press moves the visibility from Everyone to TEAMMATES_ONLY.
        widget(screen, "Show levels for: Everyone").press();
        // Closing saves the file and revalidates the settings.
        screen.method_25419();
        assertTrue(GameFixture.read("lvl_rank.json").contains("\"debugLogging\": true"));
        game.type("/cubeinfo status");
        assertTrue(game.chatText().matches("(?s).*example.org \\| CubeCraft: true.*Visibility: TEAMMATES_ONLY.*"),
                game.chatText());
    }

    @Test
    void actionButtonsOpenRankColoursAndClearCacheAndDatabase() {
        game.join("Alice").host.receive(GameFixture.hovered("", "Alice", "Level: 12"));
        game.type("/cubeinfo db save");
        var screen = open(new CubeInfoConfigScreen(null));
        // Both buttons report a count in their label and are disabled after use.
        class_339 cache = widget(screen, "Clear player cache"), database = widget(screen, "Clear player database");
        cache.press();
        database.press();
        assertEquals("Cleared 1 cached players", cache.method_25369().getString());
        assertEquals("Forgot 1 stored players", database.method_25369().getString());
        assertFalse(cache.field_22763 || database.field_22763);
        // The database clear is written in the background, so the test waits before reading the
        // file.
        Host.awaitBackgroundWork();
        assertFalse(GameFixture.read("lvl_rank-players.json").contains("Alice"));
        widget(screen, "Rank colours...").press();
        // Done on the rank screen returns to the settings screen that opened it.
        widget(game.host.client.field_1755, "Done").press();
        assertSame(screen, game.host.client.field_1755);
    }

    @Test
    void rankScreenListsRanksAndSeenGlyphsMarksBadColoursAndDoneSaves() {
        game.join("Alice").host.receive(GameFixture.hovered("", "Alice", "Rank: \uE999"));
        var screen = open(new RankAppearanceScreen(null));
        assertEquals(List.of("Rank colours", "Stone", "#9E9E9E", "Iron", "#FFFFFF", "Diamond", "#55FFFF", "Obsidian",
                "#A855F7", "U+E999", "#FFFFFF", "#5A5A5A", "#FFD54F", "Reset to defaults", "Done"), screen.describe());
        // Field i is described on line i + 1. Field 8 is the name of seen glyph E999, field 9 its
        // colour, and field 7 the Obsidian colour, set to the invalid zz.
        type(screen, 8, "Gold");
        type(screen, 9, "ffaa00");
        type(screen, 7, "zz");
        String drawn = GameFixture.printed(() -> screen.method_25394(new class_332(), 0, 0, 0f));
        // A valid colour is drawn as its swatch; the invalid entry gets a black swatch with a "!"
        // over it.
        assertTrue(drawn.contains("[FILL] 97,44 to 109,64 #FF9E9E9E")
                && drawn.contains("[FILL] 97,116 to 109,136 #FF000000")
                && drawn.contains("[DRAW] 101,122 !"), drawn);
        widget(screen, "Done").press();
        game.type("/cubeinfo glyphs");
        assertTrue(game.chatText().contains("Gold (U+E999) #FFAA00"), game.chatText());
        // The invalid text is saved as typed, while the valid one is shown normalised as #FFAA00.
        assertTrue(GameFixture.read("lvl_rank.json").contains("\"color\": \"zz\""));
    }

    @Test
    void rankScreenCapsSeenGlyphsKeepsBadColoursNamesBlankRanksByGlyphAndResets() {
        game.join("Ann", "Bob", "Cat");
        for (String name : List.of("Ann", "Bob", "Cat")) {
            // Each glyph is 0xE900 plus the first letter: A (0x41) gives E941, B gives E942, C
            // gives E943.
            game.host.receive(GameFixture.hovered("", name, "Rank: " + Character.toString(name.charAt(0) + 0xE900)));
        }
        var screen = open(new RankAppearanceScreen(null));
        // Only E941 and E942 get rows, so E943 is left off, and #5A5A5A follows them.
        assertEquals(List.of("U+E941", "#FFFFFF", "U+E942", "#FFFFFF", "#5A5A5A"), screen.describe().subList(9, 14));
        // Field 0 blanks the first rank's name; fields 12 and 13 are the two colour fields after
        // the glyph rows.
        type(screen, 0, " ");
        type(screen, 12, "bad");
        type(screen, 13, "#abcdef");
        widget(screen, "Done").press();
        String saved = GameFixture.read("lvl_rank.json");
        // The blanked rank is saved under its glyph key U+E1AB, #5A5A5A survives the bad input,
        // and #abcdef is stored upper case.
        assertTrue(saved.contains("U+E1AB\": {") && saved.contains("#5A5A5A") && saved.contains("#ABCDEF"), saved);
        // Reopening the same screen and resetting puts back the default names and colours.
        widget(open(screen), "Reset to defaults").press();
        widget(screen, "Done").press();
        saved = GameFixture.read("lvl_rank.json");
        assertTrue(saved.contains("\"Stone\": {") && saved.contains("#FFD54F"), saved);
    }
}
