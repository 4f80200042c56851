/*
 * Checks a fresh start with no config files: /sklep opens the default 5-row shop with its priced
 * entries, and the file written for it holds 20 entries, including enchantment levels such as
 * mending 1.
 */
package pl.zenrara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void theModLoadsByItsMetadataAndWritesTheDefaultShop() throws Exception {
        has(play("Steve /sklep"), "[Steve] screen: Sklep (5 rows)",
                "[Steve] 10: Golden Apple x1 | Cena: $5K / szt.", "[Steve] 33: Netherite Pickaxe x1 | Cena: $80K / szt.");
        String file = Files.readString(ShopData.FILE);
        assertEquals(20, file.split("\"slot\"").length - 1);
        has(file, "\"minecraft:golden_apple\"", "\"minecraft:mending\": 1");
    }
}
