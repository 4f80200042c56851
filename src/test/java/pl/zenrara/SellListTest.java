/*
 * Covers the ops-only price list behind /sprzedaj-itemy. Items are placed into the /sprzedaj-edit
 * screen, and once it closes the mod asks in chat for a per-piece price for each distinct item,
 * one at a time. The list is then written to SellData.FILE as JSON. Answers to these prompts stay
 * out of public chat until the prompt expires, and broken entries in the file are dropped on load.
 */
package pl.zenrara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SellListTest extends ServerTest {
    @Test
    void theEditScreenAsksOnePriceForEachItemAndSavesTheList() throws Exception {
        // Slots 72–74 are the hotbar in this screen. Shift-clicking moves the 64 and 6 diamonds
        // and the dirt in, and slot 44 ends the edit, handing the items back. Diamond is asked for
        // once despite its two stacks.
        play("Steve give diamond 70", "Steve give dirt 2", "Steve /sprzedaj-edit", "Steve click 72 shift",
                "Steve click 73 shift", "Steve click 74 shift");
        String out = play("Steve click 44", "Steve inv");
        has(out, "[Steve] Cena za 1 szt. (0 = usuń z listy): Diamond", "[Steve] inv 0: Diamond x64",
                "[Steve] inv 1: Diamond x6", "[Steve] inv 2: Dirt x2");
        // 1.5k is stored as 1500 for Diamond and the prompt moves on to Dirt. Answering 0 drops
        // Dirt and, being the last answer, saves the list.
        has(play("Steve chat 1.5k"), "[Steve] overlay: Zapisano: $1.5K / szt.", "[Steve] Cena za 1 szt. (0 = usuń z listy): Dirt");
        has(play("Steve chat 0"), "[Steve] overlay: Usunięto z listy skupu", "[Steve] overlay: Zapisano listę skupu");
        has(Files.readString(SellData.FILE), "\"price\": 1500", "\"minecraft:diamond\"");
        has(play("Steve /sprzedaj-lista"), "[Steve] --- /sprzedaj-itemy: 1 itemów ---", "[Steve] • Diamond  $1.5K / szt.");
        has(play("Steve /sprzedaj-edit", "Steve close"), "[Steve] overlay: Nie wsadziłeś żadnego itemu");
        has(play("Alex /sprzedaj-edit", "Alex /sprzedaj-lista"), "[Alex] Unknown or incomplete command");
    }

    @Test
    void promptAnswersStayOutOfChatUntilTheyExpire() {
        play("Steve give diamond 1", "Steve give dirt 1", "Steve /sprzedaj-edit", "Steve click 72 shift",
                "Steve click 73 shift", "Steve close");
        // abc is refused and the prompt waits. 5.000 prices Diamond at 5000, and anuluj ends the
        // queue with Dirt unpriced. After that, 7 is ordinary chat that Alex sees.
        String out = play("Steve chat abc", "Steve chat 5.000", "Steve chat anuluj", "Steve chat 7");
        has(out, "[Steve] Niepoprawna kwota.", "[Steve] overlay: Zapisano: $5K / szt.",
                "[Steve] overlay: Anulowano, reszta itemów bez zmian", "[Alex] <Steve> 7");
        lacks(out, "<Steve> abc", "<Steve> 5.000", "<Steve> anuluj");
        assertEquals(1, SellData.ENTRIES.size());

        play("Steve /sprzedaj-edit", "Steve click 73 shift", "Steve close");
        // Rebuilding each prompt with 0 as its third value makes it expired, so the next answers
        // go to public chat and the list keeps its single entry.
        ZenraRa.PROMPTS.replaceAll((id, p) -> new ZenraRa.Prompt(p.handler(), p.cancel(), 0));
        has(play("Steve chat 9", "Steve chat 10"), "[Alex] <Steve> 9", "[Alex] <Steve> 10");
        assertEquals(1, SellData.ENTRIES.size());
    }

    @Test
    void brokenEntriesAreSkippedOnLoad() throws Exception {
        // Only the dirt entry survives. The unknown item id, the entry with a text price and no
        // item, and the zero price are each skipped without stopping the rest.
        write("zenrara_sell.json", "{\"entries\":[{\"price\":5,\"item\":{\"id\":\"minecraft:dirt\"}},"
                + "{\"price\":5,\"item\":{\"id\":\"minecraft:nothing\"}},{\"price\":\"x\"},{\"price\":0,\"item\":{\"id\":\"minecraft:diamond\"}}]}");
        has(play("Steve /sprzedaj-lista"), "1 itemów", "• Dirt  $5 / szt.");
    }
}
