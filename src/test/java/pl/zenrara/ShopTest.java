/*
 * Drives the /sklep buy screen against the default shop, whose slot 10 sells golden apples at 5K a
 * piece. Clicking an entry opens a quantity view with the count in slot 13, buttons around it that
 * change the count, the buy button in 22 and a way back to the list in 18. A purchase takes
 * quantity times price from the balance and hands the items out in max stacks. Whatever does not
 * fit is dropped.
 */
package pl.zenrara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {
    @Test
    void buyingTakesQuantityTimesBundleAndThePrice() {
        play("Steve /hajs-dodaj 1000000", "Steve /sklep", "Steve click 10");
        // From 1, slot 16 adds 16, giving 17 pieces × 5K = 85K.
        has(play("Steve click 16", "Steve screen"), "[Steve] 13: Golden Apple x17 | Ilość: 17 szt. | Razem: $85K",
                "[Steve] 22: KUP (17 szt.) x1 | Razem: $85K");
        // The first buy leaves 1 000 000 − 85 000 = 915 000 and the second 830 000. The 34 apples
        // end up in one stack.
        has(play("Steve click 22", "Steve click 22", "Steve inv"),
                "[Steve] overlay: Kupiono 17 szt. za $85K (masz: $915K)", "[Steve] sound: entity.experience_orb.pickup",
                "[Steve] inv 0: Golden Apple x34");
        assertEquals(830_000, money("Steve"));
        has(play("Steve click 18", "Steve screen"), "[Steve] 10: Golden Apple x1 | Cena: $5K / szt.");
    }

    @Test
    void quantityStaysWithinOneTo64Bundles() {
        play("Steve /sklep", "Steve click 10");
        has(play("Steve click 12", "Steve screen"), "Ilość: 1 szt.");
        // Four +16 clicks would reach 65, which is held at 64 (64 × 5K = 320K), and 14 cannot pass
        // 64 either. Slot 11 then takes 8, giving 56. Slot 12 cannot take the count below 1.
        has(play("Steve click 16", "Steve click 16", "Steve click 16", "Steve click 16", "Steve click 14", "Steve screen"),
                "Golden Apple x64 | Ilość: 64 szt. | Razem: $320K");
        has(play("Steve click 11", "Steve screen"), "Ilość: 56 szt.");
    }

    @Test
    void withoutEnoughMoneyNothingIsBought() {
        // 4999 is one short of a single 5K apple, so the buy is refused and nothing changes.
        play("Steve /hajs-dodaj 4999", "Steve /sklep", "Steve click 10");
        has(play("Steve click 22", "Steve inv"), "[Steve] overlay: Za mało hajsu! Potrzeba: $5K",
                "[Steve] sound: entity.villager.no");
        lacks(play("Steve inv"), "inv");
        assertEquals(4999, money("Steve"));
    }

    @Test
    void itemsComeInMaxStacksAndWhatDoesNotFitDrops() {
        // 2240 dirt is 35 stacks of 64, which leaves exactly one slot free. Slot 15 with the count
        // raised to 64 buys ender pearls.
        play("Steve /hajs-dodaj 200000", "Steve give dirt 2240", "Steve /sklep", "Steve click 15", "Steve click 16",
                "Steve click 16", "Steve click 16", "Steve click 16");
        String out = play("Steve click 22", "Steve inv");
        // 64 pearls make four stacks of 16: one fills slot 35 and three drop, 48 pieces. They cost
        // 200 000 − 72 000 = 128 000, 2000 each.
        has(out, "[Steve] dropped: Ender Pearl x16", "[Steve] inv 35: Ender Pearl x16",
                "[Steve] overlay: Ekwipunek pełny: 48 szt. wypadło (masz: $72K)");
        assertEquals(3, out.split("dropped").length - 1);
    }

    @Test
    void bundlesShowTheirSizeAndEntriesBeyondTheRowsAreHidden() throws Exception {
        write("zenrara_shop.json", "{\"rows\":3,\"entries\":["
                + "{\"slot\":1,\"price\":100,\"item\":{\"id\":\"minecraft:diamond\",\"count\":16}},"
                + "{\"slot\":28,\"price\":5,\"item\":{\"id\":\"minecraft:dirt\",\"count\":1}}]}");
        String out = play("Steve /sklep");
        // Three rows show file slots 1–27, so the dirt at slot 28 is hidden. The diamond entry
        // shows its bundle of 16.
        has(out, "[Steve] screen: Sklep (3 rows)", "[Steve] 0: Diamond x16 | Cena: $100 za 16 szt.");
        lacks(out, "Dirt");
        assertEquals("", play("/sklep"));
    }
}
