package name.modid.lvl_rank;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.network.AutoWhoRequester;
import name.modid.lvl_rank.client.network.CubeCraftDetector;
import name.modid.lvl_rank.client.parser.CubeMessageProcessor;
import name.modid.lvl_rank.client.render.NametagDecorator;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;

import standin.launch.Host;

/**
 * The game as the tests drive it. The mod is started from fabric.mod.json once per test JVM (each
 * test class gets a JVM of its own); {@link #fresh()} puts its shared state back to a first launch.
 */
public final class GameFixture {
    public static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    private static boolean started;

    public final Host host = new Host();
    public class_634 handler;
    public class_746 self;

    private GameFixture() {
    }

    /** Starts the mod from fabric.mod.json on the config folder as it stands. */
    public static GameFixture launch() {
        GameFixture game = new GameFixture();
        game.host.start();
        started = true;
        return game;
    }

    /** Starts the mod on an empty config folder, or resets it when this JVM already started it. */
    public static GameFixture fresh() {
        if (!started) {
            wipeConfig();
            return launch();
        }
        GameFixture game = new GameFixture();
        Host.awaitBackgroundWork();
        CubeInfo.cache().reset();
        CubeInfo.database().clear(null);
        CubeMessageProcessor.reset();
        CubeCraftDetector.clear();
        AutoWhoRequester.instance().reset();
        NametagDecorator.invalidate();
        // One tick at the main menu restarts the mod's maintenance interval.
        game.host.tick(1);
        Host.awaitBackgroundWork();
        wipeConfig();
        CubeInfo.configManager().load();
        return game;
    }

    public static void wipeConfig() {
        try (Stream<Path> files = Files.exists(CONFIG) ? Files.walk(CONFIG) : Stream.empty()) {
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(CONFIG)).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Joins the server with the local player "Me" and the other named players in the tab list. */
    public GameFixture joinAt(String address, String... others) {
        self = new class_746(profile("Me"));
        host.client.field_1724 = self;
        handler = host.connect(address);
        host.client.field_1687.addEntity(self);
        handler.addPlayer(new class_640(profile("Me")));
        for (String name : others) {
            handler.addPlayer(new class_640(profile(name)));
        }
        return this;
    }

    public GameFixture join(String... others) {
        return joinAt("play.cubecraft.net", others);
    }

    public static GameProfile profile(String name) {
        return new GameProfile(uuid(name), name);
    }

    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** A chat-box line: a command when it starts with '/', else a message from the server. */
    public GameFixture type(String line) {
        host.type(line);
        return this;
    }

    /** Plain text followed by a name that carries a show-text hover. */
    public static class_2561 hovered(String before, String name, String hover) {
        return class_2561.method_43470(before).method_10852(class_2561.method_43470(name)
                .method_10862(class_2583.field_24360.method_10949(new class_2568.class_10613(class_2561.method_43470(hover)))));
    }

    public List<String> chat() {
        return host.client.field_1705.method_1743().messages().stream().map(class_2561::getString).toList();
    }

    public String chatText() {
        return String.join("\n", chat());
    }

    /** Everything printed (what is drawn and sent, the mod's log lines) while {@code action} runs. */
    public static String printed(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public static String read(String file) {
        try {
            return Files.readString(CONFIG.resolve(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void write(String file, String content) {
        try {
            Files.createDirectories(CONFIG);
            Files.writeString(CONFIG.resolve(file), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
