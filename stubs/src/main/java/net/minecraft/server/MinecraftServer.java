// Stand-in for Minecraft's dedicated server, written for this mod (see README): it loads every mod
// that a fabric.mod.json on the class path names, fires the events and plays the game by typed lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MinecraftServer {
    private final RegistryAccess registries = new RegistryAccess(Items.REGISTRY);
    private final ServerLevel overworld = new ServerLevel(this);
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        MinecraftServer server = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.handle(line.trim());
        System.out.println("Stopping the server");
    }

    /** Loads the mods, registers their commands and fires SERVER_STARTED. */
    public static MinecraftServer start() throws Exception {
        MinecraftServer server = new MinecraftServer();
        ClassLoader loader = MinecraftServer.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            System.out.println("Loading mod " + mod.get("id").getAsString());
            if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has("main"))
                for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
                    ((ModInitializer) Class.forName(main.getAsString(), true, loader).getDeclaredConstructor()
                            .newInstance()).onInitialize();
        }
        // Passes null as the build context, where the game passes a working one.
        for (CommandRegistrationCallback c : CommandRegistrationCallback.EVENT.listeners())
            c.register(server.commands, null, Commands.CommandSelection.DEDICATED);
        for (ServerLifecycleEvents.ServerStarted s : ServerLifecycleEvents.SERVER_STARTED.listeners())
            s.onServerStarted(server);
        System.out.println("Done: type join NAME [op], NAME /COMMAND, NAME chat|give|click|close|screen|inv ..., stop");
        return server;
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Collection<ServerPlayer> getPlayers() {
        return players.values();
    }

    /**
     * Names must match exactly here, while the game's player list matches them ignoring case.
     */
    public ServerPlayer getPlayer(String name) {
        return players.get(name);
    }

    /** Queued; runs after the current line. */
    public void execute(Runnable task) {
        // Always queued, even when called on the server's own thread, where the game's execute
        // runs the task at once.
        tasks.add(task);
    }

    /** One typed line, then the tasks it queued. */
    public void handle(String line) {
        String[] words = line.split(" +", 3);
        ServerPlayer p = players.get(words[0]);
        String arg = words.length > 2 ? words[2] : "";
        try {
            if (line.startsWith("/")) {
                run(null, line.substring(1));
            } else if (words[0].equals("join") && words.length > 1) {
                join(words[1], arg.equals("op"));
            } else if (p == null || words.length < 2) {
                System.out.println("Unknown line (is the player online?): " + line);
            } else if (words[1].startsWith("/")) {
                run(p, line.substring(line.indexOf('/') + 1));
            } else {
                String[] a = arg.split(" ");
                switch (words[1]) {
                    case "chat" -> chat(p, arg);
                    case "give" -> give(p, a[0], a.length > 1 ? Integer.parseInt(a[1]) : 1);
                    case "click" -> {
                        if (p.containerMenu == null) p.show("no screen is open");
                        else p.containerMenu.clicked(Integer.parseInt(a[0]), a.length > 1 && a[1].equals("right") ? 1 : 0,
                                a.length > 1 && a[1].equals("shift") ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, p);
                    }
                    case "close" -> p.closeContainer();
                    case "screen" -> p.printScreen();
                    case "inv" -> p.printInventory();
                    default -> System.out.println("Unknown line: " + line);
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.out.println("Bad line: " + line);
        }
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    private void run(ServerPlayer player, String command) {
        String error;
        try {
            commands.execute(command, new CommandSourceStack(this, player));
            return;
        } catch (CommandSyntaxException e) {
            error = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            error = "An unexpected error occurred trying to execute that command";
        }
        if (player != null) player.show(error);
        else System.out.println(error);
    }

    private void join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(this, name, op);
        players.put(name, player);
        System.out.println(name + " joined the game" + (op ? " (op)" : ""));
        // Passes null as the packet sender, where Fabric passes a working sender.
        for (ServerPlayConnectionEvents.Join j : ServerPlayConnectionEvents.JOIN.listeners())
            j.onPlayReady(player.connection, null, this);
    }

    private void chat(ServerPlayer sender, String text) {
        PlayerChatMessage message = new PlayerChatMessage(text);
        for (ServerMessageEvents.AllowChatMessage a : ServerMessageEvents.ALLOW_CHAT_MESSAGE.listeners())
            if (!a.allowChatMessage(message, sender, new ChatType.Bound())) return;
        for (ServerPlayer p : players.values()) p.show("<" + sender.name + "> " + text);
    }

    /** As the game's give: full stacks into the inventory, dropped where they do not fit. */
    private void give(ServerPlayer player, String id, int count) {
        Item item = registries.item(id);
        if (item == null) {
            player.show("Unknown item: " + id);
            return;
        }
        for (int left = count; left > 0; ) {
            ItemStack stack = new ItemStack(item);
            stack.setCount(Math.min(left, stack.getMaxStackSize()));
            left -= stack.getCount();
            player.getInventory().add(stack);
            if (!stack.isEmpty()) player.drop(stack, false, true);
        }
        player.show("Gave " + count + " " + id);
    }
}
