/*
 * Base of every test: the mod's server runs in-process and is driven by console lines, and the
 * assertions search what those lines printed. All tests share static state: the server, Money,
 * ShopData, SellData and ZenraRa.PROMPTS. For that reason reset must clear the files and prompts
 * and reload before each test. write is how a test swaps in its own shop or sell list.
 */
package pl.zenrara;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the console server once, since the mod registers its listeners on static events, and
 * gives every test fresh files (config/ under target/run) and fresh players: Steve (op) and Alex.
 */
abstract class ServerTest {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // JUnit runs @BeforeAll once per test class, so the null check keeps every class on the
        // server the first class started.
        if (server == null) server = MinecraftServer.start();
    }

    @BeforeEach
    void reset() throws Exception {
        // With the files gone, the reload below writes the default shop again, and Money.load
        // leaves every balance at zero.
        for (String f : new String[] {"zenrara_hajs.txt", "zenrara_shop.json", "zenrara_sell.json"})
            Files.deleteIfExists(CONFIG.resolve(f));
        // Prompts left open by an earlier test would otherwise catch the first chat lines of the
        // next one.
        ZenraRa.PROMPTS.clear();
        Money.load();
        play("/sklep-przeladuj", "join Steve op", "join Alex");
    }

    /** Types the lines into the console and returns what they printed. */
    static String play(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // UTF-8 and autoflush keep text such as ą or ■ intact, and every line is written out
        // before it is compared.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) server.handle(line);
        } finally {
            // Restoring in finally keeps a failing line from leaving System.out captured for the
            // tests that follow.
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    static void has(String out, String... expected) {
        for (String e : expected) assertTrue(out.contains(e), "missing \"" + e + "\" in:\n" + out);
    }

    static void lacks(String out, String... unexpected) {
        for (String e : unexpected) assertTrue(!out.contains(e), "unexpected \"" + e + "\" in:\n" + out);
    }

    static long money(String name) {
        return Money.get(server.getPlayer(name));
    }

    /** Writes a file of the mod and reloads both lists, as an admin does after editing them. */
    static void write(String file, String content) throws Exception {
        Files.writeString(CONFIG.resolve(file), content);
        play("/sklep-przeladuj");
    }
}
