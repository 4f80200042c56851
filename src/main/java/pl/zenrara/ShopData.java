/*
 * Stores the shop layout: a row count clamped to 3..6 and a map from 0-based slot to item and
 * price, read from and written to JSON. load must run first, since it keeps the server whose
 * registries ops() needs for item encoding here and in SellData. With no file, defaults() fills a
 * starter set of enchanted gear and consumables and save() writes it at once. Slots are 1-based in
 * the file and in def(), converted by one at each boundary.
 */
package pl.zenrara;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dane sklepu. Plik zenrara_shop.json - rozmiar (rows) i wpisy (slot 1-based, cena, item).
 * Wpisy w JSON trzymaja ItemStack przez ItemStack.CODEC (z dostepem do rejestrow serwera).
 */
public class ShopData {

    /**
     * Shared with SellData for its warnings and errors.
     */
    static final Logger LOGGER = LoggerFactory.getLogger("zenrara");

    static final Path FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("zenrara_shop.json");

    static final int MIN_ROWS = 3; // 27 slotow
    static final int MAX_ROWS = 6; // 54 sloty
    static final int DEFAULT_ROWS = 5; // 45 slotow (jak 9x5)

    public record ShopEntry(ItemStack stack, long price) {
    }

    /**
     * Reset by load before reading, so a file without "rows" gets 5 rows, 45 slots.
     */
    static int rows = DEFAULT_ROWS;
    // Klucz = indeks slotu (0-based).
    static final TreeMap<Integer, ShopEntry> ENTRIES = new TreeMap<>();

    /**
     * Null until load runs; save returns early and ops() throws while it is null.
     */
    private static MinecraftServer server;

    static int size() {
        return rows * 9;
    }

    /** Rejestrowy codec do (de)serializacji ItemStack w obrebie aktualnego serwera. */
    static RegistryOps<JsonElement> ops() {
        return RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
    }

    static void load(MinecraftServer minecraftServer) {
        // Stored before defaults() or entry parsing, both of which call ops().
        server = minecraftServer;
        ENTRIES.clear();
        rows = DEFAULT_ROWS;
        if (!Files.exists(FILE)) {
            defaults();
            save(); // od razu zapisuje plik z domyslnymi wpisami
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
            // Out-of-range values are clamped: "rows": 8 becomes 6 and "rows": 1 becomes 3.
            if (root.has("rows"))
                rows = Math.max(MIN_ROWS, Math.min(MAX_ROWS, root.get("rows").getAsInt()));
            JsonArray arr = root.has("entries") ? root.getAsJsonArray("entries") : new JsonArray();
            for (JsonElement el : arr) {
                try {
                    JsonObject o = el.getAsJsonObject();
                    int slot = o.get("slot").getAsInt() - 1; // w pliku sloty 1-based
                    long price = o.get("price").getAsLong();
                    ItemStack stack = ItemStack.CODEC.parse(ops(), o.get("item")).getOrThrow();
                    // Only negative slots and empty stacks are dropped; a slot beyond size() stays
                    // in the map, a repeated slot keeps the last entry read, and negative prices
                    // load as 0.
                    if (slot < 0 || stack.isEmpty()) continue;
                    ENTRIES.put(slot, new ShopEntry(stack, Math.max(0, price)));
                } catch (Exception e) {
                    LOGGER.warn("ZenraRa: pomini\u0119to uszkodzony wpis w zenrara_shop.json: {}", e.toString());
                }
            }
        } catch (Exception e) {
            LOGGER.error("ZenraRa: nie uda\u0142o si\u0119 wczyta\u0107 zenrara_shop.json: {}", e.toString());
        }
    }

    /**
     * Entries are written in ascending slot order since the map is a TreeMap; a failing encode
     * skips the write and leaves the old file.
     */
    static void save() {
        if (server == null) return;
        try {
            JsonObject root = new JsonObject();
            root.addProperty("rows", rows);
            JsonArray arr = new JsonArray();
            for (Map.Entry<Integer, ShopEntry> e : ENTRIES.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("slot", e.getKey() + 1); // w pliku sloty 1-based
                o.addProperty("price", e.getValue().price());
                o.add("item", ItemStack.CODEC.encodeStart(ops(), e.getValue().stack()).getOrThrow());
                arr.add(o);
            }
            root.add("entries", arr);
            Files.writeString(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.error("ZenraRa: nie uda\u0142o si\u0119 zapisa\u0107 zenrara_shop.json: {}", e.toString());
        }
    }

    /** Pierwszy wolny 0-based slot, -1 gdy sklep pelny. */
    static int firstFreeSlot() {
        // Scans from slot 0, so with 5 rows it checks 0 to 44 and returns the lowest gap.
        for (int i = 0; i < size(); i++)
            if (!ENTRIES.containsKey(i)) return i;
        return -1;
    }

    // Pomocnicze budowanie JSON-a itemow dla domyslnej zawartosci sklepu.
    private static String it(String id, int count, String components) {
        // it("obsidian", 1, null) yields {"id":"minecraft:obsidian","count":1}; a non-null
        // components string is appended as is.
        return "{\"id\":\"minecraft:" + id + "\",\"count\":" + count
                + (components == null ? "" : ",\"components\":" + components) + "}";
    }

    /**
     * Takes alternating enchantment names and levels: ench(false, "protection", 2) gives
     * {"minecraft:enchantments":{"minecraft:protection":2}}. An odd argument count throws on
     * pairs[i + 1]; trim adds a fixed trim component inside the same object.
     */
    private static String ench(boolean trim, Object... pairs) {
        StringBuilder sb = new StringBuilder("{\"minecraft:enchantments\":{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append("\"minecraft:").append(pairs[i]).append("\":").append(pairs[i + 1]);
        }
        sb.append('}');
        if (trim)
            sb.append(",\"minecraft:trim\":{\"pattern\":\"minecraft:silence\",\"material\":\"minecraft:netherite\"}");
        return sb.append('}').toString();
    }

    /**
     * slot is 1-based and stored one lower; item JSON the codec rejects is logged and that slot
     * stays empty.
     */
    private static void def(int slot, long price, String itemJson) {
        try {
            ItemStack stack = ItemStack.CODEC.parse(ops(), JsonParser.parseString(itemJson)).getOrThrow();
            ENTRIES.put(slot - 1, new ShopEntry(stack, price));
        } catch (Exception e) {
            LOGGER.warn("ZenraRa: pomini\u0119to domy\u015blny item: {}", e.toString());
        }
    }

    /**
     * Slot 11 lands on key 10, the second cell of the second row in a 9-wide grid; every slot
     * used, up to 34, fits the default 45.
     */
    private static void defaults() {
        // dodatki
        def(11, 5000L, it("golden_apple", 1, null)); // Pozloc
        def(12, 3000L, it("end_crystal", 1, null)); // Ender Crysty
        def(13, 4000L, it("obsidian", 1, null)); // Obsi
        def(14, 5000L, it("respawn_anchor", 1, null)); // Respy
        def(15, 6000L, it("glowstone", 1, null)); // Glows
        def(16, 2000L, it("ender_pearl", 1, null)); // Pikacze
        def(17, 4000L, it("totem_of_undying", 1, null)); // Totemowe
        def(20, 1300L, it("experience_bottle", 1, null)); // Botle
        // pancerz diamentowy i trojzeby
        def(21, 15000L, it("diamond_helmet", 1, ench(false, "protection", 2)));
        def(22, 15000L, it("diamond_chestplate", 1, ench(false, "protection", 2)));
        def(23, 15000L, it("diamond_leggings", 1, ench(false, "protection", 2)));
        def(24, 15000L, it("diamond_boots", 1, ench(false, "protection", 2)));
        def(25, 40000L, it("trident", 1,
                ench(false, "loyalty", 3, "impaling", 5, "channeling", 1, "unbreaking", 3, "mending", 1)));
        def(26, 35000L, it("trident", 1,
                ench(false, "riptide", 3, "impaling", 5, "unbreaking", 3, "mending", 1)));
        // pancerz netherytowy
        def(29, 60000L, it("netherite_helmet", 1,
                ench(true, "protection", 4, "unbreaking", 3, "mending", 1, "thorns", 3, "respiration", 3, "aqua_affinity", 1)));
        def(30, 60000L, it("netherite_chestplate", 1,
                ench(true, "protection", 4, "unbreaking", 3, "mending", 1, "thorns", 3)));
        def(31, 60000L, it("netherite_leggings", 1,
                ench(true, "protection", 4, "unbreaking", 3, "mending", 1, "thorns", 3, "swift_sneak", 3)));
        def(32, 60000L, it("netherite_boots", 1,
                ench(true, "protection", 4, "unbreaking", 3, "mending", 1, "thorns", 3, "feather_falling", 4, "depth_strider", 3, "soul_speed", 3)));
        // narzedzia netherytowe
        def(33, 80000L, it("netherite_sword", 1,
                ench(false, "sharpness", 5, "fire_aspect", 2, "looting", 3, "sweeping_edge", 3, "unbreaking", 3, "mending", 1)));
        def(34, 80000L, it("netherite_pickaxe", 1,
                ench(false, "efficiency", 5, "fortune", 3, "unbreaking", 3, "mending", 1)));
    }
}
