/*
 * Tests the ops-only shop editors. /sklep-cena sets a price by clicking an entry and answering in
 * chat, /sklep-dodaj puts the held stack on a free slot, and /sklep-usun deletes an entry after
 * two clicks. /sklep-rzedy changes the row count, /sklep-inflacja scales every price in both lists
 * by a percentage, and /sklep-przeladuj rereads both files. Results are checked in the open
 * screen, in ShopData.FILE, and again after a reload.
 */
package pl.zenrara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ShopAdminTest extends ServerTest {
    @Test
    void theAdminCommandsAreForOpsOnly() {
        String out = play("Alex /sklep-cena", "Alex /sklep-dodaj", "Alex /sklep-usun", "Alex /sklep-rzedy 4",
                "Alex /sklep-inflacja 5", "Alex /sklep-przeladuj");
        // split returns one piece more than there are matches, so six refusals give seven pieces.
        assertEquals(6, out.split("Unknown or incomplete command").length - 1);
    }

    @Test
    void priceEditorAsksInChatAndSaves() throws Exception {
        play("Steve /sklep-cena");
        has(play("Steve click 10"), "[Steve] Nowa cena dla: Golden Apple");
        has(play("Steve chat 7k"), "[Steve] overlay: Cena: $7K", "[Steve] 10: Golden Apple x1 | Cena: $7K");
        has(Files.readString(ShopData.FILE), "\"price\": 7000");
        // anuluj cancels the prompt: the editor opens again and the price stays at 7K.
        has(play("Steve click 10", "Steve chat anuluj"), "[Steve] screen: Edycja cen: kliknij item",
                "[Steve] 10: Golden Apple x1 | Cena: $7K");
    }

    @Test
    void addingPutsTheHeldStackOnAFreeSlot() throws Exception {
        has(play("Steve /sklep-dodaj"), "[Steve] overlay: Weź do ręki item, który chcesz dodać do sklepu");
        // With 16 diamonds in hand, screen slot 0 is offered as free and the default entry in slot
        // 10 is shown as taken. Clicking a taken slot starts no prompt.
        has(play("Steve give diamond 16", "Steve /sklep-dodaj"), "[Steve] 0: + Dodaj tutaj x1 | Dodasz: 16x Diamond",
                "[Steve] 10: Golden Apple x1 | Slot zajęty");
        lacks(play("Steve click 10"), "Cena dla");
        has(play("Steve click 0", "Steve chat 100"), "[Steve] Cena dla: 16x Diamond",
                "[Steve] overlay: Dodano do sklepu za $100", "[Steve] 0: Diamond x16 | Slot zajęty");
        // Screen slot 0 is saved as slot 1, so file slots run one above screen slots.
        has(Files.readString(ShopData.FILE), "\"slot\": 1,\n      \"price\": 100");
    }

    @Test
    void removingTakesTwoClicksOnTheSameEntry() {
        play("Steve /sklep-usun");
        // Clicking 10 marks it, clicking 11 moves the mark to 11, and only a second click on that
        // same entry deletes it.
        has(play("Steve click 10", "Steve click 11", "Steve screen"), "11: End Crystal x1 | KLIKNIJ PONOWNIE, ABY USUNĄĆ",
                "10: Golden Apple x1 | Kliknij, aby usunąć");
        has(play("Steve click 11"), "[Steve] overlay: Usunięto z sklepu");
        // The default shop has 20 entries, so one deletion leaves 19, and the saved file still
        // gives 19 after a reload.
        assertEquals(19, ShopData.ENTRIES.size());
        play("/sklep-przeladuj");
        assertEquals(19, ShopData.ENTRIES.size());
    }

    @Test
    void rowsChangeOnlyWithNoEntryBelowTheLastRow() {
        // Three rows would hide entries in the lower rows, so the command is refused. Six is the
        // integer argument's maximum.
        has(play("Steve /sklep-rzedy 3"), "[Steve] overlay: Najpierw usuń lub przenieś itemy z dolnych rzędów (slot 29)");
        has(play("Steve /sklep-rzedy 7"), "[Steve] Integer must not be more than 6, found 7");
        has(play("Steve /sklep-rzedy 6", "/sklep-przeladuj", "Steve /sklep"), "[Steve] overlay: Sklep ma teraz 6 rzędów (54 slotów)",
                "[Steve] screen: Sklep (6 rows)");
    }

    @Test
    void inflationScalesBothListsAndSavesThem() throws Exception {
        write("zenrara_shop.json", "{\"entries\":[{\"slot\":1,\"price\":0,\"item\":{\"id\":\"minecraft:dirt\"}},"
                + "{\"slot\":2,\"price\":3,\"item\":{\"id\":\"minecraft:diamond\"}},{\"slot\":3,\"price\":1000,\"item\":{\"id\":\"minecraft:obsidian\"}}]}");
        write("zenrara_sell.json", "{\"entries\":[{\"price\":3,\"item\":{\"id\":\"minecraft:dirt\"}}]}");
        // Both counts include zero-priced entries. −99% takes 1000 to 10 and 3 to 0.03, yet a
        // price above zero never falls below 1, and 0 stays 0. +2.5% then leaves 0, 1 and 10,
        // since 1.025 and 10.25 are not whole.
        has(play("Steve /sklep-inflacja -99"), "[Steve] overlay: Ceny zmienione o -99% (sklep: 3, /sprzedaj-itemy: 1)");
        has(play("Steve /sklep-inflacja 2.5"), "o +2.5% (sklep: 3, /sprzedaj-itemy: 1)");
        play("/sklep-przeladuj");
        assertEquals(java.util.List.of(0L, 1L, 10L), ShopData.ENTRIES.values().stream().map(ShopData.ShopEntry::price).toList());
        assertEquals(1, SellData.ENTRIES.get(0).price());
        // −99 is the lowest percentage the Double argument accepts.
        has(play("Steve /sklep-inflacja -100"), "[Steve] Double must not be less than -99.0, found -100.0");
    }

    @Test
    void reloadReadsBothFilesAgain() throws Exception {
        // Rows 9 comes back as 6 and the price −5 as 0. The entry with no price and the unknown
        // item are dropped, leaving one entry.
        Files.writeString(ShopData.FILE, "{\"rows\":9,\"entries\":[{\"slot\":1,\"price\":-5,\"item\":{\"id\":\"minecraft:dirt\"}},"
                + "{\"slot\":2,\"item\":{\"id\":\"minecraft:dirt\"}},{\"slot\":3,\"price\":1,\"item\":{\"id\":\"minecraft:nothing\"}}]}");
        // Typed at the console, the reload prints nothing. Only a player gets the overlay.
        assertEquals("", play("/sklep-przeladuj"));
        assertEquals(6, ShopData.rows);
        has(play("Steve /sklep-przeladuj", "Steve /sklep"), "[Steve] overlay: Wczytano sklep i listę skupu z plików",
                "[Steve] 0: Dirt x1 | Cena: $0 / szt.");
        assertEquals(1, ShopData.ENTRIES.size());
        // A file that is not JSON leaves the shop empty instead of keeping the old entries.
        write("zenrara_shop.json", "{not json");
        assertEquals(0, ShopData.ENTRIES.size());
        // Only a missing file brings back the 20 default entries, which are then written to the
        // file again.
        Files.delete(ShopData.FILE);
        play("/sklep-przeladuj");
        assertEquals(20, ShopData.ENTRIES.size());
        has(Files.readString(ShopData.FILE), "\"minecraft:netherite_pickaxe\"");
    }
}
