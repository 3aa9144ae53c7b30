/*
 * Seeds a config that asks for a wipe and a player file holding one cubecraft.net entry, then
 * launches and joins as that player. After background work finishes, it checks three outcomes: the
 * in-game db report shows zero players, the file no longer names the player, and the flag was
 * written back as false.
 */
package name.modid.lvl_rank;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import standin.launch.Host;

/** clearCacheOnNextLoad in the config empties the stored player database once, at start-up. */
class WipeOnStartTest {

    @Test
    void aWipeAskedForInTheConfigEmptiesTheStoredDatabase() {
        GameFixture.wipeConfig();
        GameFixture.write("lvl_rank.json", "{\"clearCacheOnNextLoad\": true}");
        GameFixture.write("lvl_rank-players.json", "{\"networks\": {\"cubecraft.net\": {\""
                + GameFixture.uuid("Alice") + "\": {\"name\": \"Alice\", \"level\": 12, \"seen\": "
                + System.currentTimeMillis() + "}}}}");
        // The loader has logged long before it calls the mod.
        LoggerFactory.getLogger("Loader").info("Loading 1 mod");
        GameFixture game = GameFixture.launch().join("Alice");
        Host.awaitBackgroundWork();

        game.type("/cubeinfo db");
        // The chat text is also the failure message, so a wrong count shows everything that was
        // printed.
        assertTrue(game.chatText().contains("Local database: 0 players stored"), game.chatText());
        assertFalse(GameFixture.read("lvl_rank-players.json").contains("Alice"));
        assertTrue(GameFixture.read("lvl_rank.json").contains("\"clearCacheOnNextLoad\": false"));
    }
}
