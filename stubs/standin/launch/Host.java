// Stand-in for the game host (Fabric Loader and the Minecraft client loop): starts the mod from its
// fabric.mod.json and drives it the way the game does. Used by the launcher and by the tests.
package standin.launch;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;

public final class Host {
    public final class_310 client = new class_310();
    private CommandDispatcher<FabricClientCommandSource> dispatcher;

    /** Calls the main, then the client entrypoints named in fabric.mod.json. */
    public Host start() {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        return this;
    }

    /** Joins a server: a new connection and world, the client commands registered, then JOIN. */
    public class_634 connect(String address) {
        class_642 server = new class_642("Server", address);
        class_634 handler = new class_634(server);
        client.setServerEntry(server);
        client.setNetworkHandler(handler);
        client.field_1687 = new class_638();
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, null, client);
        return handler;
    }

    /** Leaves the server: DISCONNECT, then back at the main menu with no world or connection. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        client.setNetworkHandler(null);
        client.setServerEntry(null);
        client.field_1687 = null;
    }

    /** A game message from the server: shown in chat unless an ALLOW_GAME listener cancels it. */
    public void receive(class_2561 message) {
        if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
            client.field_1705.method_1743().method_1812(message);
        }
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /** A chat-box line: a command when it starts with '/', else a game message from the server. */
    public void type(String line) {
        if (line.startsWith("/")) {
            command(line.trim());
        } else {
            receive(class_2561.method_43470(line));
        }
    }

    /** A chat-box line starting with '/': run through the client command dispatcher. */
    public void command(String line) {
        FabricClientCommandSource source = message -> client.field_1705.method_1743().method_1812(message);
        try {
            if (dispatcher == null) {
                throw new CommandSyntaxException("Not connected");
            }
            dispatcher.execute(line.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.sendFeedback(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061));
        }
    }

    /** Waits for work that the mod handed to background threads (such as file writes). */
    public static void awaitBackgroundWork() {
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }
}
