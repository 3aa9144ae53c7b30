/*
 * Runs the mod's registered entrypoints against a config folder that fresh() empties, then checks
 * what joining a CubeCraft or other server does. The first three tests share the fixture made in
 * @BeforeAll; the last two make a new one.
 */
package name.modid.lvl_rank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The entrypoints of fabric.mod.json, started on an empty config folder, and joining a server. */
class StartupTest {
    static GameFixture game;

    @BeforeAll
    static void start() {
        game = GameFixture.fresh();
    }

    @Test
    void firstLaunchWritesDefaultsAndRegistersThreeKeys() {
        // The first launch writes the defaults, including the level format and the rank names.
        String config = GameFixture.read("lvl_rank.json");
        assertTrue(config.contains("\"levelFormat\": \"[Lv. %d]\""), config);
        assertTrue(config.contains("\"Obsidian\""), config);
        List<class_304> keys = KeyBindingHelper.registered();
        // Exactly these three key bindings, in this order.
        assertEquals(List.of("key.lvl_rank.toggle_debug", "key.lvl_rank.dump_message", "key.lvl_rank.open_settings"),
                keys.stream().map(class_304::method_1431).toList());
        // The main entrypoint does nothing.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        // Still three after the main entrypoint runs, so it registered nothing more.
        assertEquals(3, KeyBindingHelper.registered().size());
    }

    @Test
    void modMenuFactoryBuildsTheSettingsScreenForItsParent() {
        class_437 parent = new class_437(class_2561.method_43470("Mods"));
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        class_437 screen = api.getModConfigScreenFactory().create(parent);
        game.host.client.method_1507(screen);
        // The factory's screen starts with its title line.
        assertEquals("CubeInfo Settings", screen.describe().get(0));
        screen.method_25419();
        // Closing it returns to the parent it was built for.
        assertSame(parent, game.host.client.field_1755);
    }

    @Test
    void dataGeneratorCreatesOnePack() {
        // Output goes into the config folder.
        FabricDataGenerator generator = new FabricDataGenerator(GameFixture.CONFIG);
        FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)
                .forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
        assertEquals(1, generator.packs().size());
    }

    @Test
    void joiningMatchesTheNormalisedHostAndRestoresPlayersStoredForThatNetwork() {
        game = GameFixture.fresh();
        String log = GameFixture.printed(() -> {
            // Spaces, case, the trailing dot and the port are dropped, so the log names
            // play.cubecraft.net.
            game.joinAt(" Play.CubeCraft.NET.:25565", "Alice");
            game.host.receive(GameFixture.hovered("", "Alice", "Level: 12"));
            // The disconnect stores Alice's level under the network, so the later join to another
            // cubecraft.net host restores her.
            game.host.disconnect();
            game.joinAt("eu.cubecraft.net", "Alice");
        });
        assertTrue(log.contains("Connected to play.cubecraft.net (CubeCraft features active)."), log);
        assertTrue(log.contains("Connected to eu.cubecraft.net (CubeCraft features active, 1 players restored"), log);
        game.type("/cubeinfo cache");
        assertTrue(game.chatText().contains("Alice | UUID: " + GameFixture.uuid("Alice") + " | Level: 12"), game.chatText());
    }

    @Test
    void otherServersLeaveTheFeaturesOff() {
        game = GameFixture.fresh();
        String log = GameFixture.printed(() -> game.joinAt("notcubecraft.net", "Alice"));
        // A host that merely ends in "cubecraft.net" without being a subdomain of it does not
        // match.
        assertTrue(log.contains("Connected to notcubecraft.net (CubeCraft features inactive)."), log);
        // With features off, a hover is not cached.
        game.host.receive(GameFixture.hovered("", "Alice", "Level: 12"));
        game.type("/cubeinfo cache");
        assertTrue(game.chatText().contains("Player cache is empty."), game.chatText());
    }
}
