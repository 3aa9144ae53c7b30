/*
 * Checks the visible side of the mod: levels read from a profile menu item, rank and level added
 * to player nametags, and levels added to text-display labels riding players. It also covers the
 * ordered gates of NametagDecorator.evaluate and the /cubeinfo nametags report. Each test starts
 * from GameFixture.fresh(). config rewrites lvl_rank.json and reloads it through the command, and
 * learn gives the game a player's hover and places that player in the world. nametag, lines and
 * styled run the render code on a fresh state and turn the result into comparable text.
 */
package name.modid.lvl_rank;

import static name.modid.lvl_rank.client.render.NametagDecorator.Decision.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.render.NametagDecorator;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_10071;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_268;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_8113;
import net.minecraft.class_8138;
import net.minecraft.class_9290;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The profile menu item, nametags, floating labels and /cubeinfo nametags. */
class RenderTest {
    GameFixture game;

    @BeforeEach
    void start() {
        // A new fixture per test, so settings, cache and world never carry over between tests.
        game = GameFixture.fresh();
    }

    @Test
    void profileMenuItemInAnInventoryOrSlotPacketSetsTheLocalPlayersLevel() {
        game.join();
        // Neither item counts: the "Stats" item has the wrong name, and "Levels: 5 of 9" is not
        // taken as a level, so the cache stays empty.
        game.handler.method_11153(new class_2649(1, List.of(item(class_9334.field_49631, "Stats", "Levels: 5"),
                item(class_9334.field_49631, "Levels & Experience", "Total Levels: 5", "Levels: 5 of 9"))));
        game.type("/cubeinfo cache");
        assertTrue(game.chatText().endsWith("Player cache is empty."), game.chatText());
        // An empty stack before the matching item is skipped, and "Levels: 30" becomes the local
        // player's level.
        game.handler.method_11153(new class_2649(1, List.of(class_1799.field_8037,
                item(class_9334.field_49631, "Levels & Experience", "Progress", "Levels: 30"))));
        game.type("/cubeinfo cache");
        assertTrue(game.chatText().endsWith("Me | UUID: " + GameFixture.uuid("Me") + " | Level: 30 | Rank: unknown"));
        // The name sits in a different name kind, with other case and surrounding spaces, and
        // still matches. The comma in 1,042 is removed to give 1042.
        game.handler.method_11109(new class_2653(1, 13, item(class_9334.field_50239, " levels & experience ", "Levels: 1,042")));
        game.type("/cubeinfo cache");
        assertTrue(game.chatText().endsWith("| Level: 1042 | Rank: unknown"), game.chatText());
    }

    @Test
    void nametagGetsTheColouredRankAndLevelWithinTheMaximumDistance() {
        config("\"showRankInNametag\": true");
        class_742 alice = learn("Alice", "Level: 57\nRank: \uE1AD", 10);
        assertEquals("Alice [Diamond]{#55FFFF} [Lv. 57]{#FFD54F}", styled(nametag(alice)));
        // Moving the camera to x 58.5 puts Alice, at x 10, 48.5 away. That is past the 48 maximum
        // distance, so the nametag is left as the bare name.
        game.host.client.field_1773.method_19418().setPosition(new class_243(58.5, 0, 0));
        assertEquals("Alice", styled(nametag(alice)));
    }

    @Test
    void rankStyleGlyphOrBarAndARankWithoutLevel() {
        config("\"showRankInNametag\": true, \"rankNametagStyle\": \"GLYPH\"");
        class_742 alice = learn("Alice", "Level: 57\nRank: \uE1AD", 1);
        // GLYPH draws the glyph itself. The cache still holds Alice's values from learn across the
        // config reloads.
        assertEquals("Alice \uE1AD [Lv. 57]", nametag(alice).getString());
        config("\"showRankInNametag\": true, \"rankNametagStyle\": \"BAR\"");
        assertEquals("Alice ▌ [Lv. 57]", nametag(alice).getString());
        // BAR draws a coloured bar, and a player known only by rank gets the bar with no level.
        assertEquals("Bob ▌{#9E9E9E}", styled(nametag(learn("Bob", "Rank: \uE1AB", 1))));
    }

    @Test
    void floatingLabelRidingAPlayerGetsTheLevelAndItsLinesAreCachedPerEntity() {
        class_742 alice = learn("Alice", "Level: 57", 0);
        class_8113.class_8123 label = label("Alice\nWins: 3", alice);
        class_8113.class_8123.class_8125 first = lines(label);
        // The level is appended to the label's last line, not the first.
        assertEquals(List.of("Alice", "Wins: 3 [Lv. 57]"), first.lines());
        // Unchanged input returns the very same lines object, so lines are cached per entity.
        assertSame(first, lines(label));
        game.host.receive(GameFixture.hovered("", "Alice", "Level: 58"));
        // A new level for Alice replaces the cached lines.
        assertEquals(List.of("Alice", "Wins: 3 [Lv. 58]"), lines(label).lines());
        // A label riding nothing is left as it is.
        assertEquals(List.of("Alice"), lines(label("Alice", null)).lines());
    }

    @Test
    void floatingLabelLeftAloneWhenSwitchedOffOrOnlyARankIsKnown() {
        class_742 bob = learn("Bob", "Rank: \uE1AB", 0);
        config("\"showRankInNametag\": true");
        // Even with ranks shown in nametags, a label is not changed for a player whose level is
        // unknown.
        assertEquals(List.of("Bob"), lines(label("Bob", bob)).lines());
        class_742 alice = learn("Alice", "Level: 57", 0);
        // Turning decorateServerNametags off leaves labels alone even when the level is known.
        config("\"decorateServerNametags\": false");
        assertEquals(List.of("Alice"), lines(label("Alice", alice)).lines());
    }

    @Test
    void nametagsCommandPrintsCountersSettingsSourcesAndVerdicts() {
        // Counters are global, so they are reset; this makes the single nametag call below count
        // as exactly one invocation.
        NametagDecorator.resetCounters();
        class_742 alice = learn("Alice", "Level: 57", 3);
        // Bob gets no hover, so nothing is cached for him and his verdict is NOTHING_KNOWN.
        learn("Bob", "", 4);
        game.host.client.field_1687.addEntity(label("Alice", alice));
        nametag(alice);
        game.type("/cubeinfo nametags");
        String chat = game.chatText().replace("[CubeInfo] ", "");
        // The report lists each entity with its distance and reachability, its passengers or
        // vehicle, the cached level and the verdict.
        for (String expected : List.of("Nametag mixin: 1 invocation(s), 1 decoration(s) applied",
                "Settings: enableLevelNametags=true showRankInNametag=false maxDistance=48.0 visibility=EVERYONE",
                "[REACHABLE] minecraft:player @ 3.0m\n      UUID: " + GameFixture.uuid("Alice"),
                "PASSENGERS: minecraft:text_display \"Alice\"",
                "Cached level: 57\n      Verdict: OK (would decorate)",
                "Cached level: UNKNOWN (nothing to draw)\n      Verdict: NOTHING_KNOWN (no level or rank cached)",
                "[not reachable] minecraft:text_display @ 0.0m",
                "Riding: minecraft:player\n      Text display content: \"Alice\"")) {
            assertTrue(chat.contains(expected), chat);
        }
    }

    @Test
    void gatesFeatureThenServerThenCacheBinding() {
        class_742 alice = new class_742(GameFixture.profile("Alice"));
        game.joinAt("mc.example.org", "Alice");
        // Off CubeCraft the server gate fails, while the feature switch is still on.
        assertEquals(NOT_ON_CUBECRAFT, NametagDecorator.evaluate(alice, 0));
        config("\"enableLevelNametags\": false");
        // The feature switch is checked before the server, so it wins here.
        assertEquals(FEATURE_DISABLED, NametagDecorator.evaluate(alice, 0));
        // An empty object restores the starting settings, because config replaces the whole file.
        config("");
        game.join("Alice");
        CubeInfo.cache().reset();
        // On CubeCraft with an unbound cache, the next gate fails.
        assertEquals(CACHE_NOT_BOUND, NametagDecorator.evaluate(alice, 0));
    }

    @Test
    void gatesDistanceThenUuidThenSelfThenKnowledge() {
        config("\"showLevelOnSelf\": false, \"levelVisibility\": \"TEAMMATES_ONLY\"");
        class_742 alice = learn("Alice", "Level: 57", 0);
        alice.team = game.self.team = new class_268("red");
        // The second argument is a squared distance: 48 * 48 = 2304 is still within the 48
        // maximum, and the shared team passes TEAMMATES_ONLY.
        assertEquals(OK, NametagDecorator.evaluate(alice, 48 * 48));
        // Just past 2304, the self player is TOO_FAR, so distance is tested before the self check.
        assertEquals(TOO_FAR, NametagDecorator.evaluate(game.self, 48 * 48 + 0.01));
        assertEquals(SELF_HIDDEN, NametagDecorator.evaluate(game.self, 0));
        class_1297 nameless = new class_742(GameFixture.profile("X"));
        nameless.uuid = null;
        // An entity without a UUID stops at NO_UUID.
        assertEquals(NO_UUID, NametagDecorator.evaluate(nameless, 0));
        class_742 bob = learn("Bob", "Rank: \uE1AB", 0);
        bob.team = alice.team;
        // A rank alone counts as nothing known while ranks are not shown in nametags.
        assertEquals(NOTHING_KNOWN, NametagDecorator.evaluate(bob, 0));
        config("\"showRankInNametag\": true, \"levelVisibility\": \"TEAMMATES_ONLY\"");
        // The reload repeats TEAMMATES_ONLY because config replaces the whole file, and Bob still
        // shares the team.
        assertEquals(OK, NametagDecorator.evaluate(bob, 0));
        class_742 carl = learn("Carl", "Rank: \uE1AF", 0);
        carl.team = alice.team;
        // Carl's different glyph still gives NOTHING_KNOWN under the same settings.
        assertEquals(NOTHING_KNOWN, NametagDecorator.evaluate(carl, 0));
    }

    @Test
    void visibilityComparesTeamsAndAlwaysLetsYourOwnTagThrough() {
        config("\"levelVisibility\": \"TEAMMATES_ONLY\"");
        class_742 alice = learn("Alice", "Level: 57", 0);
        class_742 bob = learn("Bob", "Level: 9", 0);
        alice.team = game.self.team = new class_268("red");
        bob.team = new class_268("blue");
        assertEquals(OK, NametagDecorator.evaluate(alice, 0));
        assertEquals(VISIBILITY_FILTERED, NametagDecorator.evaluate(bob, 0));
        game.self.team = null;
        bob.team = null;
        // Two players without a team are not teammates under TEAMMATES_ONLY.
        assertEquals(VISIBILITY_FILTERED, NametagDecorator.evaluate(bob, 0));
        config("\"levelVisibility\": \"ENEMIES_ONLY\"");
        // ENEMIES_ONLY lets the teamless Bob through.
        assertEquals(OK, NametagDecorator.evaluate(bob, 0));
        game.self.team = alice.team;
        assertEquals(VISIBILITY_FILTERED, NametagDecorator.evaluate(alice, 0));
        CubeInfo.cache().recordLevel(GameFixture.uuid("Me"), "Me", 3);
        // The local player's own tag passes even though it shares its own team under ENEMIES_ONLY.
        assertEquals(OK, NametagDecorator.evaluate(game.self, 0));
    }

    private void config(String fields) {
        // Joins first when needed, since the reload runs as a chat command.
        if (game.handler == null) {
            game.join();
        }
        // The file is replaced wholesale, so each call drops fields set by the previous one.
        GameFixture.write("lvl_rank.json", "{" + fields + "}");
        game.type("/cubeinfo config reload");
    }

    /** Joins if needed, lets the game learn the player from a hover, and puts the player in the world at x. */
    private class_742 learn(String name, String hover, double x) {
        if (game.handler == null) {
            game.join();
        }
        // The tab entry is added before the hover is received.
        game.handler.addPlayer(new class_640(GameFixture.profile(name)));
        // An empty hover leaves the player with nothing cached.
        if (!hover.isEmpty()) {
            game.host.receive(GameFixture.hovered("", name, hover));
        }
        class_742 player = new class_742(GameFixture.profile(name));
        player.setPosition(x, 0, 0);
        game.host.client.field_1687.addEntity(player);
        return player;
    }

    private static class_2561 nametag(class_742 player) {
        // Runs method_62604 on a fresh class_10055 and returns field_53337, the nametag text the
        // assertions compare.
        class_10055 state = new class_10055();
        new class_1007().method_62604(player, state, 0f);
        return state.field_53337;
    }

    private static class_8113.class_8123 label(String text, class_1297 vehicle) {
        // With a null vehicle the label rides nothing.
        class_8113.class_8123 label = new class_8113.class_8123();
        label.setText(class_2561.method_43470(text));
        label.startRiding(vehicle);
        return label;
    }

    private static class_8113.class_8123.class_8125 lines(class_8113.class_8123 label) {
        // Runs method_62409 for the label on a fresh state and returns its lines object, which the
        // caching test compares by identity.
        class_10071 state = new class_10071();
        new class_8138.class_8141().method_62409(label, state, 0f);
        return state.lines;
    }

    /** The text with the colour of each coloured piece after it, e.g. "Alice [Lv. 5]{#FFD54F}". */
    private static String styled(class_2561 text) {
        StringBuilder out = new StringBuilder();
        text.method_27658((style, piece) -> {
            out.append(piece);
            // Only pieces with a colour and some text get a tag, so plain text and empty pieces
            // add nothing.
            if (style.method_10973() != null && !piece.isEmpty()) {
                out.append('{').append(style.method_10973().method_27723()).append('}');
            }
            // Returning empty keeps the visit going through every piece.
            return Optional.empty();
        }, class_2583.field_24360);
        return out.toString();
    }

    private static class_1799 item(class_9331<class_2561> nameKind, String name, String... lore) {
        // A paper stack whose name is set under the given name kind and whose lore lines are set
        // under field_49632.
        class_1799 stack = new class_1799(new class_1792("minecraft:paper"));
        stack.method_57379(nameKind, class_2561.method_43470(name));
        stack.method_57379(class_9334.field_49632, new class_9290(Stream.of(lore).<class_2561>map(class_2561::method_43470).toList()));
        return stack;
    }
}
