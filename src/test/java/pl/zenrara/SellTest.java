/*
 * Exercises selling. /sprzedaj opens a screen whose slot 44 is a sell button showing the running
 * total, and closing the screen sells too. /sprzedaj all sells straight from the inventory, and
 * /sprzedaj-itemy sells whole stacks at the per-piece price of the sell list. For /sprzedaj, the
 * shop entries set the price, and only whole bundles of an entry's count sell. Zero-priced and
 * unlisted items come back to the inventory. BUNDLES is a shop with diamonds at 100 per 16 and
 * dirt at 0.
 */
package pl.zenrara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SellTest extends ServerTest {
    static final String BUNDLES = "{\"rows\":5,\"entries\":["
            + "{\"slot\":1,\"price\":100,\"item\":{\"id\":\"minecraft:diamond\",\"count\":16}},"
            + "{\"slot\":2,\"price\":0,\"item\":{\"id\":\"minecraft:dirt\",\"count\":1}}]}";

    @Test
    void theSellScreenSellsOnItsButton() {
        play("Steve give golden_apple 70", "Steve give diamond 3", "Steve /sprzedaj");
        // Slots 72–74 are the hotbar here. Shift-click moves a stack into the screen, while a
        // plain click picks it up and the next click places it, so the 6 apples are set in slot 1
        // by hand.
        String out = play("Steve click 72 shift", "Steve click 73", "Steve click 1", "Steve click 74 shift", "Steve screen");
        has(out, "[Steve] 0: Golden Apple x64", "[Steve] 1: Golden Apple x6", "[Steve] 2: Diamond x3",
                "[Steve] 44: SPRZEDAJ x1 | Razem: $350K");
        // 70 apples at the default 5K each give 350K. The default shop has no diamonds, so those
        // come back, and the screen closes.
        has(play("Steve click 44", "Steve inv", "Steve screen"), "[Steve] overlay: Sprzedano 70 szt. za $350K (masz: $350K)",
                "[Steve] inv 0: Diamond x3", "[Steve] no screen is open");
        assertEquals(350_000, money("Steve"));
    }

    @Test
    void nothingEntersOrLeavesTheButton() {
        play("Steve give trident 36", "Steve /sprzedaj");
        // Tridents do not stack, so 36 of them fill the whole inventory (slots 45–80 here) and all
        // move into screen slots 0–35.
        for (int i = 45; i < 81; i++) play("Steve click " + i + " shift");
        play("Steve give trident 9");
        // Only 8 of these 9 fit, in slots 36–43, because 44 holds the button, so the last one
        // stays in slot 80.
        for (int i = 72; i < 81; i++) play("Steve click " + i + " shift");
        has(play("Steve screen"), "[Steve] 43: Trident x1", "[Steve] 44: SPRZEDAJ x1",
                "[Steve] 80: Trident x1");
        // Putting the held trident on slot 44 must not swap it with the button, and the button
        // never reaches the inventory.
        String out = play("Steve click 80", "Steve click 44", "Steve inv");
        has(out, "[Steve] inv 0: Trident x1");
        lacks(out, "SPRZEDAJ");
    }

    @Test
    void wholeBundlesOfPricedEntriesSellAndTheRestComesBack() throws Exception {
        write("zenrara_shop.json", BUNDLES);
        play("Steve give diamond 40", "Steve give dirt 5", "Steve /sprzedaj", "Steve click 72 shift", "Steve click 73 shift");
        // 40 diamonds hold two whole bundles of 16, so 32 pieces sell for 2 × 100 = 200. The 8
        // left over and the zero-priced dirt return.
        has(play("Steve close", "Steve inv"), "[Steve] overlay: Sprzedano 32 szt. za $200",
                "[Steve] inv 0: Diamond x8", "[Steve] inv 1: Dirt x5");
        // 8 diamonds are less than one bundle, so nothing sells and the balance stays at 200.
        has(play("Steve /sprzedaj", "Steve click 72 shift", "Steve close", "Steve inv"),
                "[Steve] overlay: Nic nie dało się sprzedać, itemy wróciły do ekwipunku", "[Steve] inv 0: Diamond x8");
        assertEquals(200, money("Steve"));
    }

    @Test
    void sellAllTakesTheInventory() throws Exception {
        write("zenrara_shop.json", BUNDLES);
        play("Steve give diamond 40", "Steve give dirt 5");
        // The same bundle rule applies to the inventory: 32 diamonds sell for 200, leaving 8 and
        // the dirt. A second run finds nothing that sells.
        has(play("Steve /sprzedaj all", "Steve inv"), "[Steve] overlay: Sprzedano wszystko za $200 (masz: $200)",
                "[Steve] inv 0: Diamond x8", "[Steve] inv 1: Dirt x5");
        has(play("Steve /sprzedaj all"), "[Steve] overlay: Nie masz nic do sprzedania", "[Steve] sound: entity.villager.no");
    }

    @Test
    void specialItemsSellWholeStacksAtTheirListPrice() throws Exception {
        write("zenrara_sell.json", "{\"entries\":[{\"price\":1500,\"item\":{\"id\":\"minecraft:diamond\"}}]}");
        play("Steve give diamond 3", "Steve give golden_apple 2", "Steve /sprzedaj-itemy");
        // The list price is per piece, so 3 diamonds at 1500 give 4500. Golden apples are not on
        // this list and come back.
        has(play("Steve click 72 shift", "Steve click 73 shift", "Steve click 44", "Steve inv"),
                "[Steve] overlay: Sprzedano 3 szt. za $4.5K (masz: $4.5K)", "[Steve] inv 0: Golden Apple x2");
    }
}
