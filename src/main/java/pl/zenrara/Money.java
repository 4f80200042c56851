/*
 * Keeps each player's dollar balance and sidebar flag in two in-memory collections keyed by UUID,
 * filled by load() from a text file and rewritten in full by save() after each change. Besides
 * load(), only add() changes balances; it clamps at zero, saves and, if that player's sidebar is
 * on, resends the line. full() prints exact grouped amounts, format() short suffixed ones, and
 * parseAmount() reads typed amounts back. The sidebar exists only as packets sent to one player,
 * built from a throwaway Objective.
 */
package pl.zenrara;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Waluta $ gracza - saldo persystowane w pliku, wyswietlanie i formatowanie kwot. */
public class Money {

    /**
     * Each line holds a UUID, the balance and a sidebar flag of 1 or 0, separated by single
     * spaces, as in "<uuid> 5500 1".
     */
    private static final Path FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("zenrara_hajs.txt");

    private static final Map<UUID, Long> BALANCE = new HashMap<>();

    // Gracze, ktorym tabela widoku saldo jest wlaczona.
    private static final Set<UUID> SIDEBAR = new HashSet<>();
    private static final String OBJ_NAME = "\u25A0EasyHajs";
    private static final String LINE_NAME = "$.easyhajs";

    /**
     * Builds a fresh Objective on a new, empty Scoreboard on each call, used only as the source
     * for objective packets; its title is the player's display name.
     */
    private static Objective objective(ServerPlayer player) {
        return new Objective(new net.minecraft.world.scores.Scoreboard(), OBJ_NAME, ObjectiveCriteria.DUMMY,
                player.getDisplayName(), ObjectiveCriteria.RenderType.INTEGER, false, null);
    }

    /**
     * Replaces both collections with the file's content; a missing or unreadable file leaves them
     * empty because the outer catch swallows I/O errors. If a UUID is on two lines, the later
     * balance wins and the sidebar stays on if either line had flag 1.
     */
    static void load() {
        BALANCE.clear();
        SIDEBAR.clear();
        try {
            if (!Files.exists(FILE)) return;
            // A line with a malformed UUID or number is skipped silently, and the lines after it
            // still load.
            for (String line : Files.readAllLines(FILE)) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 2) continue;
                try {
                    UUID id = UUID.fromString(parts[0]);
                    BALANCE.put(id, Long.parseLong(parts[1]));
                    if (parts.length >= 3 && parts[2].equals("1")) SIDEBAR.add(id);
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the union of balance and sidebar ids, so a player who only toggled the sidebar is
     * stored with balance 0; line order follows HashSet iteration. Write errors are swallowed and
     * memory is left as it is.
     */
    private static void save() {
        try {
            StringBuilder sb = new StringBuilder();
            Set<UUID> all = new HashSet<>(BALANCE.keySet());
            all.addAll(SIDEBAR);
            for (UUID id : all)
                sb.append(id).append(' ').append(get(id)).append(' ')
                        .append(SIDEBAR.contains(id) ? 1 : 0).append('\n');
            Files.writeString(FILE, sb.toString());
        } catch (Exception ignored) {
        }
    }

    static long get(UUID id) {
        return BALANCE.getOrDefault(id, 0L);
    }

    static long get(ServerPlayer player) {
        return get(player.getUUID());
    }

    /** Zmienia saldo (moze byc ujemne), nie schodzi ponizej zera. @return nowe saldo */
    static long add(ServerPlayer player, long amount) {
        // Clamping happens before storing: balance 300 with amount -500 stores 0, not -200.
        long now = Math.max(0, get(player) + amount);
        BALANCE.put(player.getUUID(), now);
        save();
        if (SIDEBAR.contains(player.getUUID())) sendLine(player);
        return now;
    }

    /** Pelna kwota z odstepami - do /bal i komunikatow. */
    static String full(long value) {
        // The ROOT locale fixes the grouping character to a comma, which is then swapped for a
        // space: 1234567 gives "1 234 567", and negative input prints "0".
        return String.format(java.util.Locale.ROOT, "%,d", Math.max(0, value)).replace(',', ' ');
    }

    private static final long[] UNITS = {1_000L, 1_000_000L, 1_000_000_000L,
            1_000_000_000_000L, 1_000_000_000_000_000L, 1_000_000_000_000_000_000L};
    private static final String[] SUFFIX = {"K", "M", "B", "T", "Qa", "Qi"};

    /** Skrocony format wyswietlany przy cenach: 5.5K, 1.2M, 10.2K, 150K... (jedno miejsce po przecinku, K i M od 100 bez niego). */
    static String format(long value) {
        if (value < UNITS[0]) return Long.toString(Math.max(0, value));
        // Walks down to the largest unit not above the value: 5500 stops at i=0 (K), 2500000 at
        // i=1 (M).
        int i = UNITS.length - 1;
        while (i > 0 && value < UNITS[i]) i--;
        // Only K and M switch to whole numbers from 100 units up: 150000 gives 150K, while
        // 150000000000 still gets one decimal place, later stripped, giving 150B.
        boolean whole = i < 2 && value / UNITS[i] >= 100;
        int decimals = whole ? 0 : 1;
        // Rounding DOWN truncates, so 10250 shows as 10.2K and 999999 as 999K, never rounding into
        // the next unit; stripTrailingZeros turns 5.0 into "5K".
        BigDecimal shown = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(UNITS[i]), decimals, RoundingMode.DOWN);
        return shown.stripTrailingZeros().toPlainString() + SUFFIX[i];
    }

    /** Parsuje kwote z czatu: akceptuje "5000", "5.5k", "5K", "1.2m", "3b", "10.2qa", "3qi" i separatory. -1 gdy blad. */
    static long parseAmount(String raw) {
        try {
            // " 5 000 $ " becomes "5000"; a null raw throws and the catch returns -1.
            String s = raw.trim().toLowerCase(java.util.Locale.ROOT).replace(" ", "").replace("_", "").replace("$", "");
            if (s.isEmpty()) return -1;
            java.math.BigDecimal mult = java.math.BigDecimal.ONE;
            boolean suffix = true;
            // Dwuliterowe sufiksy sprawdzane przed jednoliterowymi.
            if (s.endsWith("qa") || s.endsWith("qi")) {
                // "10.2qa" becomes 10.2 × 10^15 = 10200000000000000; this branch turns commas into
                // dots without the thousands-group check used below.
                mult = java.math.BigDecimal.valueOf(s.endsWith("qa") ? 1_000_000_000_000_000L
                        : 1_000_000_000_000_000_000L);
                s = s.substring(0, s.length() - 2);
                if (s.isEmpty()) return -1;
                s = s.replace(',', '.');
                java.math.BigDecimal value = new java.math.BigDecimal(s).multiply(mult);
                if (value.signum() < 0) return -1;
                return value.setScale(0, RoundingMode.HALF_UP).longValueExact();
            }
            switch (s.charAt(s.length() - 1)) {
                case 'k' -> mult = java.math.BigDecimal.valueOf(1_000L);
                case 'm' -> mult = java.math.BigDecimal.valueOf(1_000_000L);
                case 'b' -> mult = java.math.BigDecimal.valueOf(1_000_000_000L);
                case 't' -> mult = java.math.BigDecimal.valueOf(1_000_000_000_000L);
                default -> suffix = false;
            }
            if (suffix) s = s.substring(0, s.length() - 1);
            // Grupy tysiecy zapisane kropkami/przecinkami (5.000 = piec tysiecy, 1.000.000) - bez sufiksu.
            if (!suffix && s.matches("\\d{1,3}([.,]\\d{3})+"))
                s = s.replace(".", "").replace(",", "");
            else s = s.replace(',', '.');
            // Without a suffix, "5.000" and "1,000,000" read as grouped thousands while "5,5"
            // becomes 5.5; with a suffix, "1.000k" is 1.000 × 1000 = 1000, and a bare "k" leaves
            // an empty string that makes BigDecimal throw, giving -1.
            java.math.BigDecimal value = new java.math.BigDecimal(s).multiply(mult);
            if (value.signum() < 0) return -1;
            // Fractions round half up, so "1.2345k" (1234.5) gives 1235; a result beyond a long,
            // such as "10qi" (10^19), makes longValueExact throw and the call returns -1. Zero is
            // accepted and returns 0.
            return value.setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (Exception e) {
            return -1;
        }
    }

    // === Tabela widoku saldo ===
    //
    // Tabela sidebar z jednym wierszem "$ <saldo>", wysylana pakietami tylko do danego gracza.
    // Wlaczenie wysyla objective + wyswietlenie + wartosc, wylaczenie - czysci slot i usuwa objective.

    private static void sendLine(ServerPlayer player) {
        Component text = Component.literal("$").withStyle(net.minecraft.ChatFormatting.GREEN)
                .append(Component.literal(" " + format(get(player))).withStyle(net.minecraft.ChatFormatting.WHITE));
        // BlankFormat hides the score number, so only the "$ 5.5K" style text shows; the score
        // value 0 is never visible.
        java.util.Optional<net.minecraft.network.chat.numbers.NumberFormat> blank =
                java.util.Optional.of(net.minecraft.network.chat.numbers.BlankFormat.INSTANCE);
        player.connection.send(new ClientboundSetScorePacket(LINE_NAME, OBJ_NAME, 0, java.util.Optional.of(text), blank));
    }

    static void show(ServerPlayer player) {
        Objective obj = objective(player);
        // Method 0 adds the objective on the client; it must arrive before the display and score
        // packets that name it.
        player.connection.send(new ClientboundSetObjectivePacket(obj, 0));
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, obj));
        sendLine(player);
    }

    static void hide(ServerPlayer player) {
        // Clears the sidebar slot, then removes the objective with method 1, the reverse of
        // show().
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, null));
        player.connection.send(new ClientboundSetObjectivePacket(objective(player), 1));
    }

    /** Przelacza tabele saldo dla gracza. @return true gdy wlaczona */
    static boolean toggle(ServerPlayer player) {
        UUID id = player.getUUID();
        boolean nowOn;
        // Set.remove reports whether the sidebar was on, so one call both tests and clears the
        // flag.
        if (SIDEBAR.remove(id)) {
            hide(player);
            nowOn = false;
        } else {
            SIDEBAR.add(id);
            show(player);
            nowOn = true;
        }
        save();
        return nowOn;
    }

    /** Wywolywane przy wejsciu na serwer. */
    static void onJoin(ServerPlayer player) {
        if (SIDEBAR.contains(player.getUUID())) show(player);
    }

}
