/*
 * Each test drives the automatic /who and checks what it sends, what it announces and why it holds
 * back. The tests that tick the game start fresh on play.cubecraft.net, with "Me" plus the named
 * players in the tab list. The decision test calls evaluate directly, once per simulated tick, so
 * the state kept inside one requester carries from call to call. That state covers time in the
 * world, list settling, the sent flag and the cooldown. The remaining tests check Settings.from
 * and sanitiseCommand in isolation.
 */
package name.modid.lvl_rank;

import static name.modid.lvl_rank.client.network.AutoWhoRequester.Decision.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.config.CubeInfoConfig;
import name.modid.lvl_rank.client.network.AutoWhoRequester;
import name.modid.lvl_rank.client.network.AutoWhoRequester.Decision;
import name.modid.lvl_rank.client.network.AutoWhoRequester.Settings;
import name.modid.lvl_rank.client.network.AutoWhoRequester.Snapshot;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The automatic /who: sending it from client ticks, and the rules deciding when. */
class AutoWhoTest {
    GameFixture game;

    @BeforeEach
    void start() {
        game = GameFixture.fresh();
    }

    @Test
    void whoIsSentOnceAfterTheJoinDelayAndAnnounced() {
        CubeInfo.config().autoWhoAnnounce = true;
        // No cooldown, so only the once-per-world rule holds back a second send.
        CubeInfo.config().autoWhoCooldownSeconds = 0;
        // "Me" counts as well, so the three named players make four unknown players.
        game.join("Alice", "Bob", "Carol");
        // 5 s join delay at 20 ticks per second.
        assertEquals("", GameFixture.printed(() -> game.host.tick(99)));
        assertTrue(GameFixture.printed(() -> game.host.tick(1)).contains("[SENT] /who"));
        assertTrue(game.chat().contains("Sent /who automatically: 4 players had no known level."), game.chatText());
        // With the cooldown at 0, these 400 ticks in the same world still add nothing to the
        // single "who".
        game.host.tick(400);
        assertEquals(List.of("who"), game.handler.sentCommands());
    }

    @Test
    void playersWithAKnownLevelDoNotCountAsUnknown() {
        game.join("Alice", "Bob", "Carol");
        CubeInfo.cache().recordLevel(GameFixture.uuid("Alice"), "Alice", 10);
        CubeInfo.cache().recordLevel(GameFixture.uuid("Bob"), "Bob", 20);
        // 200 ticks pass the 100-tick join delay, but only Me and Carol are still unknown, and
        // that is not enough to send.
        game.host.tick(200);
        assertEquals(List.of(), game.handler.sentCommands());
        assertEquals(NOTHING_UNKNOWN, AutoWhoRequester.instance().lastDecision());
    }

    @Test
    void decisionsFollowTheOrderOfTheChecks() {
        AutoWhoRequester requester = new AutoWhoRequester();
        // Field order, read from the clamp test below: enabled, delay ticks, settle ticks, minimum
        // unknown players, cooldown ticks.
        Settings on = new Settings(true, 4, 2, 2, 10);
        Settings off = new Settings(false, 4, 2, 2, 10);
        Object lobby = new Object();
        assertEquals(NO_WORLD, requester.evaluate(on, new Snapshot(true, null, 5, 5)));
        assertEquals(DISABLED, requester.evaluate(off, new Snapshot(false, lobby, 5, 5)));
        assertEquals(NOT_ON_CUBECRAFT, requester.evaluate(on, new Snapshot(false, lobby, 5, 5)));
        // Third tick in the world: still in the delay; the changed count restarts the settling.
        assertEquals(WARMING_UP, requester.evaluate(on, new Snapshot(true, lobby, 6, 5)));
        // The player count has held at 6 for one tick, but settling needs 2.
        assertEquals(LIST_UNSETTLED, requester.evaluate(on, new Snapshot(true, lobby, 6, 5)));
        // The list has now settled, but 1 unknown player is under the minimum of 2.
        assertEquals(NOTHING_UNKNOWN, requester.evaluate(on, new Snapshot(true, lobby, 6, 1)));
        assertEquals(SENT, requester.evaluate(on, new Snapshot(true, lobby, 6, 2)));
        // The sent check comes before the unknown count, so 0 unknown still reports ALREADY_SENT.
        assertEquals(ALREADY_SENT, requester.evaluate(on, new Snapshot(true, lobby, 6, 0)));

        // A new world restarts the delay; the cooldown of 10 ticks then holds the second send.
        Snapshot next = new Snapshot(true, new Object(), 6, 6);
        List<Decision> decisions = Stream.generate(() -> requester.evaluate(on, next)).limit(9).toList();
        // The first send came 10 calls before the final SENT: one ALREADY_SENT call plus these
        // nine. The three warm-up calls therefore fall inside the cooldown.
        assertEquals(List.of(WARMING_UP, WARMING_UP, WARMING_UP, COOLING_DOWN, COOLING_DOWN, COOLING_DOWN,
                COOLING_DOWN, COOLING_DOWN, SENT), decisions);
        assertEquals(2, requester.sendCount());
    }

    @Test
    void settingsTurnSecondsIntoTicksAndClamp() {
        CubeInfoConfig config = new CubeInfoConfig();
        config.autoWhoDelaySeconds = 3;
        config.autoWhoSettleSeconds = -2;
        config.autoWhoMinUnknownPlayers = 0;
        config.autoWhoCooldownSeconds = -1;
        // The delay is 3 s × 20 = 60 ticks. Settle -2 clamps to 0, a minimum of 0 is raised to 1,
        // and cooldown -1 clamps to 0.
        assertEquals(new Settings(true, 60, 0, 1, 0), Settings.from(config));
    }

    @Test
    void commandsAreTrimmedOfSlashesAndRejectedWhenBlankOrMultiLine() {
        // Spaces and every leading slash are stripped, even with a space between the slashes.
        assertEquals("who", AutoWhoRequester.sanitiseCommand(" / /who "));
        assertEquals("party list", AutoWhoRequester.sanitiseCommand("/party list"));
        assertNull(AutoWhoRequester.sanitiseCommand(null));
        // Nothing remains once the slashes and spaces are removed, so the result is null.
        assertNull(AutoWhoRequester.sanitiseCommand(" // "));
        assertNull(AutoWhoRequester.sanitiseCommand("who\nhi"));
    }
}
