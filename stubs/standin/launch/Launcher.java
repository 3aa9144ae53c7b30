// Stand-in for starting the game with the mod: does Fabric Loader's and Minecraft's part, plays a
// short CubeCraft session, then reads chat-box lines from standard input.
package standin.launch;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10055;
import net.minecraft.class_10071;
import net.minecraft.class_1007;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2649;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_8113;
import net.minecraft.class_8138;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        // Data generation is chosen here by a first argument of --datagen, and main then returns
        // before any session is played; Fabric API instead starts data generation when the
        // fabric-api.datagen system property is set.
        if (args.length > 0 && args[0].equals("--datagen")) {
            FabricDataGenerator generator = new FabricDataGenerator(FabricLoader.getInstance().getConfigDir().resolveSibling("generated"));
            for (DataGeneratorEntrypoint entrypoint : FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                entrypoint.onInitializeDataGenerator(generator);
            }
            System.out.println("[DATAGEN] " + generator.packs().size() + " pack(s) created");
            return;
        }
        String address = args.length > 0 && !args[0].isBlank() ? args[0] : "play.cubecraft.net";

        Host host = new Host().start();
        class_746 self = new class_746(profile("LocalHero"));
        host.client.field_1724 = self;
        class_634 handler = host.connect(address);
        host.client.field_1687.addEntity(self);
        for (String name : List.of("LocalHero", "Stone_Miner", "DiamondDan", "ObbyQueen", "NewbieNed")) {
            class_640 entry = new class_640(profile(name));
            if (name.equals("Stone_Miner")) {
                entry.setDisplayName(class_2561.method_43470("\uE1AB " + name));
            }
            handler.addPlayer(entry);
        }

        // A chat line whose sender name carries a profile hover, then an online-list reply.
        class_2561 hover = class_2561.method_43470("Name: DiamondDan\nLevel: 57\nRank: \uE1AD");
        host.receive(class_2561.method_43470("[Lobby] ")
                .method_10852(class_2561.method_43470("DiamondDan").method_10862(
                        class_2583.field_24360.method_10949(new class_2568.class_10613(hover))))
                .method_10852(class_2561.method_43470(": good luck everyone!")));
        host.receive(class_2561.method_43470("There are 5 players online: \uE1AB Stone_Miner, \uE1AE ObbyQueen, "
                + "NewbieNed, DiamondDan, LocalHero"));
        // The profile menu: its levels item tells the local player's level.
        class_1799 levels = new class_1799(new class_1792("minecraft:experience_bottle"));
        levels.method_57379(class_9334.field_49631, class_2561.method_43470("Levels & Experience"));
        levels.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470("Levels: 42"))));
        handler.method_11153(new class_2649(1, List.of(levels)));

        host.tick(1300);
        drawFrame(host);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            class_437 before = host.client.field_1755;
            host.type(line);
            class_437 now = host.client.field_1755;
            if (now != null && now != before) {
                now.describe().forEach(text -> System.out.println("[SCREEN] " + text));
            }
        }

        host.disconnect();
        // The main menu keeps ticking; a save that found a write in flight goes out on a later tick.
        for (int i = 0; i < 20; i++) {
            host.tick(1);
            Host.awaitBackgroundWork();
        }
    }

    /** One frame: the tab list, a player's nametag and a text-display label riding that player. */
    private static void drawFrame(Host host) {
        new class_355(host.client).method_1919(new class_332(), 320, new class_269(), new class_266());

        class_1657 dan = new class_742(profile("DiamondDan"));
        dan.setPosition(3, 0, 4);
        host.client.field_1687.addEntity(dan);
        class_10055 state = new class_10055();
        new class_1007().method_62604(dan, state, 0f);
        System.out.println("[NAMETAG] " + (state.field_53337 == null ? "(none)" : state.field_53337.getString()));

        class_8113.class_8123 label = new class_8113.class_8123();
        label.setText(class_2561.method_43470("DiamondDan"));
        label.setPosition(3, 2, 4);
        label.startRiding(dan);
        host.client.field_1687.addEntity(label);
        class_10071 labelState = new class_10071();
        new class_8138.class_8141().method_62409(label, labelState, 0f);
        System.out.println("[LABEL] " + String.join(" / ", labelState.lines.lines()));
    }

    static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
}
