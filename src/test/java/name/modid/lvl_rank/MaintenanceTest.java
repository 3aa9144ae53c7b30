/*
 * Checks how cached player levels and ranks move into the local player database and onto disk:
 * every 1200 ticks, on disconnect and on reaching the main menu. It also covers the /cubeinfo
 * cache and db commands and direct calls on PlayerInfoCache and PlayerDatabase. The @BeforeAll
 * writes lvl_rank-players.json before launching, so the @Order(1) test, which JUnit runs before
 * the unannotated ones, sees what startup loaded. Later tests replace the shared game with
 * GameFixture.fresh(). Saves run as background work, so each file check goes through
 * savedWithAlice, which waits for that work first.
 */
package name.modid.lvl_rank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.cache.PlayerInfoCache;
import name.modid.lvl_rank.client.db.PlayerDatabase;
import name.modid.lvl_rank.client.model.CubePlayerInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.launch.Host;

/** Cache maintenance on ticks and disconnects, the local player database and their commands. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MaintenanceTest {
    private static final String DB = "lvl_rank-players.json";
    /**
     * One day in milliseconds. The Old entries sit 31 days back so they fall outside the retention
     * applied by startup and by prune(30), while the fresh entries stay inside it.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Derived with the same GameFixture.uuid call that stored() and the hovers use, so the UUID
     * found in chat and on disk matches this one.
     */
    private static final UUID ALICE = GameFixture.uuid("Alice");
    private static GameFixture game;

    @BeforeAll
    static void startWithAStoredDatabase() {
        // Starts from an empty config folder, so the only database the launch can find is the one
        // written next.
        GameFixture.wipeConfig();
        long now = System.currentTimeMillis();
        // Two networks: cubecraft.net holds Alice (seen now) and Old (seen 31 days ago), and
        // hypixel.net holds Carol. The first test expects Old to be gone and only Alice restored
        // on a cubecraft.net join.
        GameFixture.write(DB, "{\"networks\": {\"cubecraft.net\": {" + stored("Alice", now) + ", "
                + stored("Old", now - 31 * DAY) + "}, \"hypixel.net\": {" + stored("Carol", now) + "}}}");
        // Launching after the write is what makes startup read this file.
        game = GameFixture.launch();
    }

    /**
     * One database entry as JSON, keyed by the player's UUID, with level 7 and the last-seen time
     * in epoch milliseconds.
     */
    private static String stored(String name, long seen) {
        return "\"" + GameFixture.uuid(name) + "\": {\"name\": \"" + name + "\", \"level\": 7, \"seen\": " + seen + "}";
    }

    /**
     * Sends a hover carrying "Level: N" for the name; the tests then expect that level in the
     * cache.
     */
    private static void learnLevel(String name, int level) {
        game.host.receive(GameFixture.hovered("", name, "Level: " + level));
    }

    /**
     * Waits for queued saves before reading; without the wait the check could see the file as it
     * was before the save. Returns true only if the saved text contains Alice's UUID.
     */
    private static boolean savedWithAlice() {
        Host.awaitBackgroundWork();
        return GameFixture.read(DB).contains(ALICE.toString());
    }

    @Test
    @Order(1)
    void playersStoredWithinRetentionAreReadAtStartAndRestoredOnJoin() {
        String log = GameFixture.printed(() -> game.join("Alice"));
        assertTrue(log.contains("1 players restored from the local database"), log);
        game.type("/cubeinfo cache").type("/cubeinfo db");
        assertTrue(game.chatText().contains("Alice | UUID: " + ALICE + " | Level: 7"), game.chatText());
        // A total of 2 means Alice and Carol survived the startup load and Old did not. The
        // per-network count covers only cubecraft.net.
        assertTrue(game.chatText().contains("Local database: 2 players stored (1 for cubecraft.net)"), game.chatText());
    }

    @Test
    void everyTwelveHundredTicksTheCacheIsAbsorbedAndSaved() {
        game = GameFixture.fresh().join("Alice");
        learnLevel("Alice", 12);
        // After 1199 ticks nothing may be on disk yet; fresh() starts without a database file, so
        // its absence proves no save ran.
        game.host.tick(1199);
        Host.awaitBackgroundWork();
        assertFalse(Files.exists(GameFixture.CONFIG.resolve(DB)));
        // The 1200th tick is the one that absorbs the cache and writes the file.
        game.host.tick(1);
        assertTrue(savedWithAlice());
    }

    @Test
    void disconnectAbsorbsAndClearsTheCacheAndTheMainMenuSavesIt() {
        game = GameFixture.fresh().join("Alice");
        learnLevel("Alice", 12);
        // The disconnect empties the cache and moves Alice into the in-memory database, as the
        // next two commands show, but the file is only written on the following tick.
        game.host.disconnect();
        game.type("/cubeinfo cache").type("/cubeinfo db");
        assertTrue(game.chatText().contains("Player cache is empty.\n[CubeInfo] Local database: 1 players stored"), game.chatText());
        game.host.tick(1);
        assertTrue(savedWithAlice());
    }

    @Test
    void theMainMenuAbsorbsClearsAndSavesUnlessTheClearsAreTurnedOff() {
        game = GameFixture.fresh().join("Alice");
        learnLevel("Alice", 12);
        // No world and no connection, without a disconnect event first.
        game.host.client.field_1687 = null;
        game.host.client.setNetworkHandler(null);
        game.host.tick(1);
        assertTrue(savedWithAlice());
        game.type("/cubeinfo cache");
        assertTrue(game.chatText().contains("Player cache is empty."), game.chatText());

        // With both clears off, neither the disconnect nor the main-menu ticks after it may empty
        // the cache, so Bob is still listed.
        GameFixture.write("lvl_rank.json", "{\"clearCacheOnDisconnect\": false, \"clearCacheOnMainMenu\": false}");
        CubeInfo.configManager().load();
        game.join("Bob");
        learnLevel("Bob", 3);
        game.host.disconnect();
        game.host.tick(2);
        game.type("/cubeinfo cache");
        assertTrue(game.chatText().contains("Bob | UUID"), game.chatText());
    }

    @Test
    void cacheCommandsListAndClearTheCachedPlayers() {
        game = GameFixture.fresh().join("Alice", "Bob");
        learnLevel("Alice", 12);
        learnLevel("Bob", 3);
        game.type("/cubeinfo cache list").type("/cubeinfo cache clear").type("/cubeinfo cache");
        // The cache reports the server it is bound to, which is the full host joined by default.
        assertTrue(game.chatText().contains("Cache (2 players, server play.cubecraft.net):"), game.chatText());
        assertTrue(game.chatText().endsWith("Cleared 2 cached players.\n[CubeInfo] Player cache is empty."), game.chatText());
    }

    @Test
    void dbCommandsSaveTheCacheAtomicallyReportAndForgetTheStoredPlayers() {
        game = GameFixture.fresh().join("Alice");
        learnLevel("Alice", 12);
        game.type("/cubeinfo db save");
        assertTrue(savedWithAlice());
        // Stored under the network name cubecraft.net rather than the play. host the cache is
        // bound to.
        assertTrue(GameFixture.read(DB).contains("\"cubecraft.net\""));
        assertFalse(Files.exists(GameFixture.CONFIG.resolve(DB + ".tmp")));
        // The next start reads back what was written.
        CubeInfo.database().load();
        // db prints the count and the file path. db clear forgets every stored player and also
        // rewrites the file, which the last assertion checks after waiting for that save.
        game.type("/cubeinfo db").type("/cubeinfo db clear");
        assertTrue(game.chatText().contains("Local database: 1 players stored (1 for cubecraft.net) at "
                + CubeInfo.database().path()), game.chatText());
        assertTrue(game.chatText().endsWith("Forgot 1 stored players."), game.chatText());
        assertFalse(savedWithAlice());
    }

    @Test
    void cacheBindingClearsOnlyWhenTheServerChanges() {
        // bind keeps entries when the server is the same and empties the cache when it changes.
        // reset empties it and unbinds, so isBoundTo(null) is false both before the first bind and
        // after reset.
        PlayerInfoCache cache = new PlayerInfoCache();
        assertFalse(cache.isBoundTo(null));
        cache.bind("a");
        cache.recordLevel(ALICE, "Alice", 5);
        cache.bind("a");
        assertEquals(1, cache.size());
        cache.bind("b");
        assertEquals(0, cache.size());
        assertTrue(cache.isBoundTo("b"));
        cache.recordLevel(ALICE, "Alice", 5);
        cache.reset();
        assertEquals(0, cache.size());
        assertNull(cache.boundServer());
        assertFalse(cache.isBoundTo(null));
    }

    @Test
    void cacheRecordsLevelsInBoundsAndReportsEachUnknownGlyphOnceUntilCleared() {
        PlayerInfoCache cache = new PlayerInfoCache();
        // Levels are accepted from 0 to 100000 inclusive; -1 and 100001 are rejected and store
        // nothing.
        assertFalse(cache.recordLevel(ALICE, "Alice", -1));
        assertFalse(cache.recordLevel(ALICE, "Alice", 100_001));
        assertEquals(0, cache.size());
        assertTrue(cache.recordLevel(ALICE, "Alice", 0));
        // Recording the same level a second time returns false.
        assertFalse(cache.recordLevel(ALICE, "Alice", 0));
        assertTrue(cache.recordLevel(ALICE, "Alice", 100_000));
        // A glyph passed with false is reported true only the first time. A glyph passed with true
        // returns false and does not appear in unknownGlyphs.
        assertTrue(cache.recordRankGlyph(ALICE, "Alice", 0xE999, false));
        assertFalse(cache.recordRankGlyph(ALICE, "Alice", 0xE999, false));
        assertFalse(cache.recordRankGlyph(ALICE, "Alice", 0xE001, true));
        assertEquals(List.of(0xE999), cache.unknownGlyphs());
        // clear() also forgets which unknown glyphs were reported, so E999 reports true again.
        cache.clear();
        assertTrue(cache.recordRankGlyph(ALICE, "Alice", 0xE999, false));
    }

    @Test
    void cachePruneDropsEntriesOlderThanTheTtlAndZeroTurnsItOff() throws InterruptedException {
        PlayerInfoCache cache = new PlayerInfoCache();
        cache.recordLevel(ALICE, "Alice", 1);
        // The 5 ms sleep makes the entry's age exceed a TTL of 1, while a TTL of 0 keeps
        // everything.
        Thread.sleep(5);
        cache.pruneStale(0);
        assertEquals(1, cache.size());
        cache.pruneStale(1);
        assertEquals(0, cache.size());
    }

    @Test
    void databaseAbsorbIgnoresEmptyEntriesKeepsStoredValuesAndTheNewestSeen() {
        PlayerDatabase db = new PlayerDatabase();
        long now = System.currentTimeMillis();
        // Bob has neither level nor rank, so he is not stored. Alice arrives first as "Al" with
        // level 12, no rank, seen now.
        db.absorb("n", List.of(info("Bob", null, now), new CubePlayerInfo(ALICE, "Al", 12, null, now)));
        // The second record is older, has no level and adds a rank. The result takes the name
        // "Alice" from this later call, keeps level 12 where the update has null, fills in rank
        // 0xE001, and keeps seen at now, the larger of now and now - 1000.
        db.absorb("n", List.of(new CubePlayerInfo(ALICE, "Alice", null, 0xE001, now - 1000)));
        Map<UUID, PlayerDatabase.Entry> stored = seeded(db, "n");
        assertEquals(Set.of(ALICE), stored.keySet());
        PlayerDatabase.Entry alice = stored.get(ALICE);
        assertEquals("Alice", alice.name);
        assertEquals(12, alice.level);
        assertEquals(0xE001, alice.rank);
        assertEquals(now, alice.seen);
    }

    @Test
    void databasePruneDropsEntriesPastRetentionAndCapsEachNetworkOldestFirst() {
        PlayerDatabase db = new PlayerDatabase();
        long now = System.currentTimeMillis();
        db.absorb("a", List.of(info("Old", 1, now - 31 * DAY), info("New", 1, now)));
        // Retention 0 disables the age check, so both entries stay; 30 days then drops Old at 31
        // days.
        db.prune(0);
        assertEquals(2, db.size("a"));
        db.prune(30);
        assertEquals(1, db.size("a"));
        // 5003 players seen at now - i ms, so P0 is the newest and P5002 the oldest.
        db.absorb("b", IntStream.range(0, 5003).mapToObj(i -> info("P" + i, 1, now - i)).toList());
        // The cap of 5000 per network drops the three oldest, P5000 to P5002, and keeps P4999.
        db.prune(30);
        assertEquals(5000, db.size("b"));
        Set<UUID> kept = seeded(db, "b").keySet();
        assertTrue(kept.contains(GameFixture.uuid("P4999")) && !kept.contains(GameFixture.uuid("P5000")));
    }

    @Test
    void databaseLoadSkipsUnusableEntriesAndACorruptOrEmptyFileStartsEmpty() {
        // One key is not a UUID, one entry has no name, and Alice is stored with seen 1, far past
        // any retention.
        GameFixture.write(DB, "{\"networks\": {\"n\": {\"not-a-uuid\": {\"name\": \"X\"}, \""
                + GameFixture.uuid("Nameless") + "\": {\"level\": 2}, " + stored("Alice", 1) + "}}}");
        PlayerDatabase db = new PlayerDatabase();
        db.load();
        // load counts all three entries for the network, yet seed hands on only Alice; the load
        // itself does not drop her for her age.
        assertEquals(3, db.size("n"));
        assertEquals(Set.of(ALICE), seeded(db, "n").keySet());
        // Malformed JSON, an empty file and a null networks object each leave the database empty.
        // Each load replaces whatever the previous one read.
        for (String bad : new String[] {"{not json", "", "{\"networks\": null}"}) {
            GameFixture.write(DB, bad);
            db.load();
            assertEquals(0, db.totalSize(), bad);
        }
    }

    private static CubePlayerInfo info(String name, Integer level, long seen) {
        return new CubePlayerInfo(GameFixture.uuid(name), name, level, null, seen);
    }

    private static Map<UUID, PlayerDatabase.Entry> seeded(PlayerDatabase db, String network) {
        Map<UUID, PlayerDatabase.Entry> seeded = new HashMap<>();
        // seed returns how many entries it passed on. Comparing that with the map size also fails
        // if it passes the same UUID twice.
        assertEquals(db.seed(network, seeded::put), seeded.size());
        return seeded;
    }
}
