/*
 * Holds item buy-back prices as a list of count-1 item templates with positive prices, loaded from
 * and saved to a pretty-printed JSON file. Items are encoded through ShopData.ops(), so
 * ShopData.load must have set the server before load or save here runs; otherwise each entry fails
 * and is logged. find matches by item and components, set replaces or removes an entry and saves,
 * and scalePrices rescales every price at once.
 */
package pl.zenrara;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

/** Ceny skupu itemow od graczy. Persystowane w config/zenrara_sell.json. */
public class SellData {

    static final Path FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("zenrara_sell.json");

    public record SellEntry(ItemStack stack, long price) {
    }

    static final List<SellEntry> ENTRIES = new ArrayList<>();

    static void load(MinecraftServer server) {
        ENTRIES.clear();
        if (!Files.exists(FILE)) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
            JsonArray arr = root.has("entries") ? root.getAsJsonArray("entries") : new JsonArray();
            for (JsonElement el : arr) {
                try {
                    JsonObject o = el.getAsJsonObject();
                    long price = o.get("price").getAsLong();
                    ItemStack stack = ItemStack.CODEC.parse(ShopData.ops(), o.get("item")).getOrThrow();
                    // Empty stacks and non-positive prices are dropped, and the count is forced to
                    // 1 so stored templates carry no stack size.
                    if (stack.isEmpty() || price <= 0) continue;
                    stack.setCount(1);
                    ENTRIES.add(new SellEntry(stack, price));
                } catch (Exception e) {
                    ShopData.LOGGER.warn("ZenraRa: pomini\u0119to uszkodzony wpis w zenrara_sell.json: {}", e.toString());
                }
            }
        } catch (Exception e) {
            ShopData.LOGGER.error("ZenraRa: nie uda\u0142o si\u0119 wczyta\u0107 zenrara_sell.json: {}", e.toString());
        }
    }

    static void save() {
        try {
            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (SellEntry e : ENTRIES) {
                JsonObject o = new JsonObject();
                o.addProperty("price", e.price());
                // A failing encode jumps to the catch before the write, so the file keeps its
                // previous content.
                o.add("item", ItemStack.CODEC.encodeStart(ShopData.ops(), e.stack()).getOrThrow());
                arr.add(o);
            }
            root.add("entries", arr);
            Files.writeString(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            ShopData.LOGGER.error("ZenraRa: nie uda\u0142o si\u0119 zapisa\u0107 zenrara_sell.json: {}", e.toString());
        }
    }

    /** Wpis cenowy pasujacy do itemu (typ + komponenty) albo null. */
    static SellEntry find(ItemStack stack) {
        // isSameItemSameComponents ignores count, so a stack of 64 matches a template of 1; the
        // first match in list order wins.
        for (SellEntry e : ENTRIES)
            if (ItemStack.isSameItemSameComponents(e.stack(), stack)) return e;
        return null;
    }

    /** Ustawia cene skupu itemu (price <= 0 usuwa wpis). */
    static void set(ItemStack template, long price) {
        // Removing first means set keeps at most one entry per item and components; a price of 0
        // or less only removes.
        ENTRIES.removeIf(e -> ItemStack.isSameItemSameComponents(e.stack(), template));
        if (price > 0) {
            ItemStack t = template.copy();
            t.setCount(1);
            ENTRIES.add(new SellEntry(t, price));
        }
        save();
    }

    /** Przelicza ceny skupu o podany mnoznik. @return liczba przeliczonych wpisow */
    static int scalePrices(double factor) {
        for (int i = 0; i < ENTRIES.size(); i++) {
            SellEntry e = ENTRIES.get(i);
            // Rounds to the nearest whole price and keeps at least 1: 150 × 0.5 gives 75, 1 × 0.3
            // rounds to 0 and is raised to 1, and any factor of 0 or less sets every price to 1.
            ENTRIES.set(i, new SellEntry(e.stack(), Math.max(1, Math.round(e.price() * factor))));
        }
        save();
        return ENTRIES.size();
    }
}
