/*
 * Checks balances through the console. /hajs-dodaj and /hajs-odejmij change a balance and report
 * it in an overlay, /bilans prints it, and /hajs toggles a sidebar score that follows the balance.
 * Balances and the sidebar choice come back after Money.load reads zenrara_hajs.txt.
 * ServerTest.reset deletes that file, so every test starts with both players at zero. The last
 * test pins Money.format and Money.parseAmount directly.
 */
package pl.zenrara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MoneyTest extends ServerTest {
    @Test
    void balanceShowsTheFullAmount() {
        // /bilans prints the exact balance grouped in threes with spaces, not the short $ form
        // that the overlays use.
        has(play("Steve /hajs-dodaj 1234567", "Steve /bilans"), "[Steve] Masz: 1 234 567");
    }

    @Test
    void opsTopUpAndDeductForThemselvesAndOthersDownToZero() {
        // Steve ends at 2000 − 500 = 1500, shown as $1.5K. A player name before the amount targets
        // that player instead of the sender.
        has(play("Steve /hajs-dodaj 2000", "Steve /hajs-odejmij 500", "Steve /hajs-dodaj Alex 5000"),
                "[Steve] overlay: -$500  (masz: $1.5K)", "[Alex] overlay: +$5K  (masz: $5K)");
        // Deducting more than Alex holds stops at zero rather than going negative, while the
        // overlay still shows the amount asked, cut to $99.9K.
        has(play("Steve /hajs-odejmij Alex 99999"), "[Alex] overlay: -$99.9K  (masz: $0)");
        assertEquals(1500, money("Steve"));
        assertEquals(0, money("Alex"));
    }

    @Test
    void badAmountsOfflinePlayersAndNonOpsAreRefused() {
        // Zero is below the Long argument's minimum of 1, and Bob never joined. Alex is not op, so
        // the commands do not exist for him. None of the five may change a balance.
        String out = play("Steve /hajs-dodaj 0", "Steve /hajs-odejmij Alex 0", "Steve /hajs-dodaj Bob 5",
                "Alex /hajs-dodaj 5", "Alex /hajs-odejmij Steve 5");
        has(out, "[Steve] Long must not be less than 1, found 0", "[Steve] No player was found",
                "[Alex] Unknown or incomplete command");
        lacks(out, "overlay");
        assertEquals(0, money("Steve"));
    }

    @Test
    void sidebarTogglesAndFollowsTheBalance() {
        has(play("Steve /hajs"), "[Steve] packet: objective ■EasyHajs added, title Steve",
                "[Steve] packet: display SIDEBAR: ■EasyHajs",
                "[Steve] packet: score $.easyhajs in ■EasyHajs = 0, shown as \"$ 0\", number blank");
        has(play("Steve /hajs-dodaj 5500"), "shown as \"$ 5.5K\"");
        has(play("Steve /hajs"), "[Steve] packet: display SIDEBAR: none", "[Steve] packet: objective ■EasyHajs removed");
        lacks(play("Steve /hajs-dodaj 1"), "packet");
    }

    @Test
    void balancesAndSidebarComeBackAfterARestart() throws Exception {
        play("Steve /hajs-dodaj 700", "Steve /hajs", "Steve /hajs-dodaj Alex 3");
        Money.load(); // what a new start reads first
        has(play("join Steve op", "Steve /bilans", "join Alex", "Alex /bilans"),
                "[Steve] packet: display SIDEBAR: ■EasyHajs", "shown as \"$ 700\"", "[Steve] Masz: 700", "[Alex] Masz: 3");
        // Alex never turned the sidebar on, so joining again sends him no packet.
        lacks(play("join Alex"), "packet");
        Files.writeString(CONFIG.resolve("zenrara_hajs.txt"), "not-a-uuid 5 0\n" + server.getPlayer("Steve").getUUID() + " 700 1\n");
        Money.load(); // a malformed line keeps none of the lines after it from loading
        assertEquals(700, money("Steve"));
    }

    @Test
    void amountRules() {
        assertEquals("999", Money.format(999));
        assertEquals("5.5K", Money.format(5_500));
        assertEquals("150K", Money.format(150_000));
        // Format cuts instead of rounding: 1 299 999 is 1.299999M and shows as 1.2M, not 1.3M.
        assertEquals("1.2M", Money.format(1_299_999));
        assertEquals("150.5B", Money.format(150_500_000_000L));
        // A suffix scales the number and the result is rounded to a whole unit: 1.2345k is 1234.5,
        // which gives 1235. Without a suffix, a dot groups thousands, so 5.000 is 5000.
        assertEquals(5_500, Money.parseAmount("5.5k"));
        assertEquals(5_000, Money.parseAmount("5.000"));
        assertEquals(1_235, Money.parseAmount("1.2345k"));
        // With qi as 10^18, 3qi fits in a long but 10qi would pass Long.MAX_VALUE (about 9.22 ×
        // 10^18). It gives −1, as do a bare suffix and a sign.
        assertEquals(3_000_000_000_000_000_000L, Money.parseAmount("3qi"));
        assertEquals(-1, Money.parseAmount("10qi"));
        assertEquals(-1, Money.parseAmount("k"));
        assertEquals(-1, Money.parseAmount("-5"));
    }
}
