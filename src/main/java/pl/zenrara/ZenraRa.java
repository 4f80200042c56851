/*
 * Runs a server-side shop and buy-back economy driven by chest-style menus and chat prompts. At
 * startup it loads money data, then loads the shop and sell lists once the server is up, and
 * registers the player and admin commands. ShopMenu, built on GuiMenu, draws into a throwaway
 * SimpleContainer of locked cells and turns clicks into quantity changes, purchases or admin edits
 * of the shared static ShopData.ENTRIES. SellMenu instead holds real items and settles them when
 * the screen closes. Price entry goes through ask, which stores one Prompt per player UUID in
 * PROMPTS; the chat hook removes it and runs its handler on the server executor, re-arming it when
 * the input is invalid.
 */
package pl.zenrara;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Mod entry point; every piece of runtime state here is static, so all players share the same
 * prompt map and read the same shop data.
 */
public class ZenraRa implements ModInitializer {

    /**
     * Upper bound for ShopMenu.qty. The quantity counts bundles, not items: an entry whose stack
     * holds 16 items at qty 64 delivers 1024 items.
     */
    static final int MAX_QTY = 64;
    /**
     * Used with requires, so Brigadier does not offer or run these command nodes for sources below
     * the gamemaster permission level.
     */
    static final Predicate<CommandSourceStack> ADMIN = src ->
            src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    /**
     * Wall-clock lifetime of a prompt. It is checked only when a chat message arrives, so an
     * expired prompt stays in PROMPTS until the player's next message removes it.
     */
    static final long PROMPT_MS = 60000L;

    /**
     * BUY is the player storefront. The other three modes are admin editors drawn by
     * ShopMenu.renderEditor and handled by editClick.
     */
    enum Mode { BUY, PRICE, ADD, REMOVE }

    @Override
    public void onInitialize() {
        // Money loads at mod init, while the shop and sell lists load per server start because
        // their load methods take the server instance.
        Money.load();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ShopData.load(server);
            SellData.load(server);
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                Money.onJoin(handler.getPlayer()));

        // czat przechwycony przez prompt wczytywania kwoty
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // The prompt is removed before anything else, so each message consumes it. A handler
            // that wants another answer must register a new prompt, as the invalid-input branch
            // and promptSellPrices do.
            Prompt pr = PROMPTS.remove(sender.getUUID());
            if (pr == null) return true;
            // An expired prompt has already been removed by the line above, so the message goes
            // out as ordinary chat and the handler never runs.
            if (System.currentTimeMillis() > pr.expires) return true;
            // Trimming lets answers like " 250k " or "anuluj " parse and match.
            String content = message.signedContent().trim();
            // The handler, cancel action and any menu reopening run as a task on the server
            // executor rather than inside the chat callback.
            sender.level().getServer().execute(() -> {
                // The cancel word is matched case-insensitively. For shop edits the cancel
                // Runnable reopens the shop; for sell-price chains it only shows a message and
                // drops the rest of the queue.
                if (content.equalsIgnoreCase("anuluj")) {
                    pr.cancel.run();
                    return;
                }
                // Handlers return false only for input they reject, such as a negative result from
                // Money.parseAmount. In that case the same handler and cancel action are
                // re-registered with a new 60-second expiry.
                if (!pr.handler.test(content)) {
                    // kwota niepoprawna - przywroc prompt ze swiezym zegarem
                    PROMPTS.put(sender.getUUID(),
                            new Prompt(pr.handler, pr.cancel, System.currentTimeMillis() + PROMPT_MS));
                    sender.sendSystemMessage(text(
                            "Niepoprawna kwota. Spróbuj jeszcze raz (np. 1.6m) albo wpisz \"anuluj\".",
                            ChatFormatting.RED));
                }
            });
            // For any player with a live prompt, the message is kept out of public chat, whether
            // it is a valid amount, an invalid one or the cancel word.
            return false;
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> {

            dispatcher.register(Commands.literal("sklep")
                    .executes(ctx -> {
                        // getPlayer is null for non-player sources such as the console; these
                        // commands then return 0 and do nothing.
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        openShop(p, Mode.BUY, null);
                        return 1;
                    }));

            dispatcher.register(Commands.literal("sprzedaj")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        openSell(p, SellMode.STANDARD);
                        return 1;
                    })
                    .then(Commands.literal("all")
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayer();
                                return p == null ? 0 : sellAll(p);
                            })));
            // CUSTOM mode prices items from SellData rather than from shop entries.
            dispatcher.register(Commands.literal("sprzedaj-itemy")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        openSell(p, SellMode.CUSTOM);
                        return 1;
                    }));
            dispatcher.register(Commands.literal("sprzedaj-edit").requires(ADMIN)
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        openSell(p, SellMode.EDIT);
                        return 1;
                    }));
            dispatcher.register(Commands.literal("sprzedaj-lista").requires(ADMIN)
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        p.sendSystemMessage(text("--- /sprzedaj-itemy: "
                                + SellData.ENTRIES.size() + " itemów ---", ChatFormatting.GOLD));
                        for (SellData.SellEntry e : SellData.ENTRIES) {
                            p.sendSystemMessage(Component.literal("• ").withStyle(ChatFormatting.YELLOW)
                                    .append(e.stack().getHoverName())
                                    .append(Component.literal("  $" + Money.format(e.price()) + " / szt.")
                                            .withStyle(ChatFormatting.GREEN)));
                        }
                        return 1;
                    }));

            dispatcher.register(Commands.literal("hajs")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        // toggle returns the new on/off state, and the overlay colour follows it.
                        boolean on = Money.toggle(p);
                        overlay(p, on ? "Scoreboard z hajsem włączony" : "Scoreboard z hajsem wyłączony",
                                on ? ChatFormatting.GREEN : ChatFormatting.GRAY);
                        return 1;
                    }));

            // longArg(1) rejects zero and negative amounts. The direction comes from the command:
            // hajs-dodaj passes the value as is, and hajs-odejmij negates it. Each has a self form
            // and a form with a target player.
            dispatcher.register(Commands.literal("hajs-dodaj").requires(ADMIN)
                    .then(Commands.argument("kwota", LongArgumentType.longArg(1))
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayer();
                                if (p == null) return 0;
                                return change(p, LongArgumentType.getLong(ctx, "kwota"));
                            }))
                    .then(Commands.argument("gracz", EntityArgument.player())
                            .then(Commands.argument("kwota", LongArgumentType.longArg(1))
                                    .executes(ctx -> change(
                                            EntityArgument.getPlayer(ctx, "gracz"),
                                            LongArgumentType.getLong(ctx, "kwota"))))));

            dispatcher.register(Commands.literal("hajs-odejmij").requires(ADMIN)
                    .then(Commands.argument("kwota", LongArgumentType.longArg(1))
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayer();
                                if (p == null) return 0;
                                // Negated here, so change() receives a negative delta and reports
                                // it in red with a "-$" prefix.
                                return change(p, -LongArgumentType.getLong(ctx, "kwota"));
                            }))
                    .then(Commands.argument("gracz", EntityArgument.player())
                            .then(Commands.argument("kwota", LongArgumentType.longArg(1))
                                    .executes(ctx -> change(
                                            EntityArgument.getPlayer(ctx, "gracz"),
                                            -LongArgumentType.getLong(ctx, "kwota"))))));

            dispatcher.register(Commands.literal("sklep-cena").requires(ADMIN)
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        openShop(p, Mode.PRICE, null);
                        return 1;
                    }));

            dispatcher.register(Commands.literal("sklep-dodaj").requires(ADMIN)
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        ItemStack held = p.getMainHandItem();
                        if (held.isEmpty()) {
                            overlay(p, "Weź do ręki item, który chcesz dodać do sklepu", ChatFormatting.RED);
                            return 0;
                        }
                        // The held stack is copied with its count, and that count becomes the
                        // entry's bundle size. Holding 16 items makes an entry sold in units of
                        // 16.
                        openShop(p, Mode.ADD, held.copy());
                        return 1;
                    }));

            dispatcher.register(Commands.literal("sklep-usun").requires(ADMIN)
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        openShop(p, Mode.REMOVE, null);
                        return 1;
                    }));

            dispatcher.register(Commands.literal("sklep-rzedy").requires(ADMIN)
                    .then(Commands.argument("rzedy", IntegerArgumentType.integer(ShopData.MIN_ROWS, ShopData.MAX_ROWS))
                            .executes(ctx -> setRows(ctx.getSource(),
                                    IntegerArgumentType.getInteger(ctx, "rzedy")))));

            dispatcher.register(Commands.literal("sklep-inflacja").requires(ADMIN)
                    .then(Commands.argument("procent", DoubleArgumentType.doubleArg(-99, 10000))
                            .executes(ctx -> inflation(ctx.getSource(),
                                    DoubleArgumentType.getDouble(ctx, "procent")))));

            dispatcher.register(Commands.literal("bilans")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        p.sendSystemMessage(Component.literal("Masz: ").withStyle(ChatFormatting.GREEN)
                                .append(Component.literal(Money.full(Money.get(p)))
                                        .withStyle(ChatFormatting.WHITE)));
                        return 1;
                    }));

            dispatcher.register(Commands.literal("sklep-przeladuj").requires(ADMIN)
                    .executes(ctx -> {
                        // Reloading replaces the in-memory lists with the file contents,
                        // discarding unsaved changes.
                        ShopData.load(ctx.getSource().getServer());
                        SellData.load(ctx.getSource().getServer());
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p != null) overlay(p, "Wczytano sklep i listę skupu z plików", ChatFormatting.GREEN);
                        return 1;
                    }));
        });
    }

    // --- prompty czatu na wpisanie kwoty ---
    record Prompt(Predicate<String> handler, Runnable cancel, long expires) {}
    /**
     * Holds at most one pending prompt per player. A new ask replaces the old prompt without
     * running its cancel action.
     */
    static final Map<UUID, Prompt> PROMPTS = new HashMap<>();

    /**
     * The default overload closes the open menu first so the player can type in chat.
     */
    static void ask(ServerPlayer p, Component question, Predicate<String> handler, Runnable onCancel) {
        ask(p, question, handler, onCancel, true);
    }

    /**
     * closeFirst is false when the caller already runs after the menu has closed, as in the queued
     * sell-price prompts.
     */
    static void ask(ServerPlayer p, Component question, Predicate<String> handler, Runnable onCancel,
                    boolean closeFirst) {
        if (closeFirst) p.closeContainer();
        PROMPTS.put(p.getUUID(), new Prompt(handler, onCancel,
                System.currentTimeMillis() + PROMPT_MS));
        p.sendSystemMessage(question);
        p.sendSystemMessage(text("Wpisz na czacie kwotę (np. 5000, 250k, 1.6m) albo \"anuluj\". Masz 60 sekund.",
                ChatFormatting.GRAY));
        overlay(p, "Wpisz kwotę na czacie", ChatFormatting.YELLOW);
    }

    static Component text(String s, ChatFormatting color) {
        return Component.literal(s).withStyle(color);
    }

    /**
     * Mutates and returns the same stack. A null lore leaves any existing lore in place.
     */
    static ItemStack named(ItemStack stack, Component name, List<Component> lore) {
        stack.set(DataComponents.CUSTOM_NAME, name);
        if (lore != null) stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    /** Kopia itema z dopisanymi liniami lore. */
    static ItemStack withExtraLore(ItemStack base, List<Component> extra) {
        // Works on a copy so display lore never leaks into the shared ShopData or SellData stacks.
        ItemStack s = base.copy();
        List<Component> lore = new ArrayList<>();
        ItemLore old = s.get(DataComponents.LORE);
        if (old != null) {
            lore.addAll(old.lines());
            // A blank separator line is added only if the old lore had lines. Two old lines plus
            // three extra give six lines; no old lore gives just the three extra.
            if (!lore.isEmpty()) lore.add(Component.empty());
        }
        lore.addAll(extra);
        s.set(DataComponents.LORE, new ItemLore(lore));
        return s;
    }

    static ItemStack pane() {
        // The single-space name makes the filler pane's tooltip effectively blank.
        return named(new ItemStack(Items.STAINED_GLASS_PANE.gray()), Component.literal(" "), null);
    }

    static void sound(ServerPlayer p, SoundEvent event) {
        // Passing null as the source player makes the level send the sound to nearby listeners
        // including p, rather than excluding p.
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), event, SoundSource.PLAYERS, 1f, 1f);
    }

    static void overlay(ServerPlayer p, String msg, ChatFormatting color) {
        p.sendOverlayMessage(text(msg, color));
    }

    /**
     * Money.add's return value is shown as the new balance. A delta of -500 is displayed as "-$"
     * plus the formatted 500. The method always returns 1.
     */
    static int change(ServerPlayer target, long delta) {
        long now = Money.add(target, delta);
        String sign = delta >= 0 ? "+$" : "-$";
        overlay(target, sign + Money.format(Math.abs(delta)) + "  (masz: $" + Money.format(now) + ")",
                delta >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED);
        return 1;
    }

    // --- /sklep-rzedy ---
    static int setRows(CommandSourceStack src, int rows) {
        ServerPlayer p = src.getPlayer();
        // Refuses to shrink while any entry sits at or beyond the new slot count. With rows = 3
        // the limit is 27, so an entry at slot 30 blocks the change and is reported as slot 31
        // (one-based). Only the first offending slot found is reported.
        for (int slot : ShopData.ENTRIES.keySet()) {
            if (slot >= rows * 9) {
                if (p != null) overlay(p, "Najpierw usuń lub przenieś itemy z dolnych rzędów (slot "
                        + (slot + 1) + ")", ChatFormatting.RED);
                return 0;
            }
        }
        // The new row count takes effect for menus opened after this; open menus keep the row
        // count they were built with.
        ShopData.rows = rows;
        ShopData.save();
        if (p != null) overlay(p, "Sklep ma teraz " + rows + " rzędów (" + rows * 9 + " slotów)",
                ChatFormatting.GREEN);
        return 1;
    }

    // --- /sklep-inflacja ---
    static long scalePrice(long v, double factor) {
        // Non-positive prices pass through unchanged. Positive prices are rounded and clamped to
        // at least 1: 3 at factor 0.5 gives round(1.5) = 2, and 1 at factor 0.01 gives 0, which is
        // raised to 1.
        if (v <= 0) return v;
        return Math.max(1, Math.round(v * factor));
    }

    static int inflation(CommandSourceStack src, double percent) {
        // Percent becomes a multiplier: 25 gives 1.25, and -50 gives 0.5.
        double factor = 1 + percent / 100.0;
        int count = 0;
        // Loops over a snapshot of the entries while writing replacement entries back into the
        // live map.
        for (Map.Entry<Integer, ShopData.ShopEntry> e : new ArrayList<>(ShopData.ENTRIES.entrySet())) {
            ShopData.ShopEntry v = e.getValue();
            ShopData.ENTRIES.put(e.getKey(),
                    new ShopData.ShopEntry(v.stack(), scalePrice(v.price(), factor)));
            count++;
        }
        ShopData.save();
        // The same factor is applied to the /sprzedaj-itemy prices; the returned count is added to
        // the report.
        int custom = SellData.scalePrices(factor);
        ServerPlayer p = src.getPlayer();
        if (p != null) {
            // Whole percentages print without a decimal part (10.0 becomes "10"), and fractional
            // ones print as doubles (2.5 stays "2.5").
            String pct = percent == Math.floor(percent)
                    ? Long.toString((long) percent) : Double.toString(percent);
            overlay(p, "Ceny zmienione o " + (percent >= 0 ? "+" : "") + pct
                            + "% (sklep: " + count + ", /sprzedaj-itemy: " + custom + ")",
                    percent >= 0 ? ChatFormatting.RED : ChatFormatting.GREEN);
        }
        return count + custom;
    }

    // --- sprzedaż ---
    enum SellMode { STANDARD, CUSTOM, EDIT }
    /**
     * consumed is how many items are taken from a stack; gain is the money paid for them.
     */
    record Eval(int consumed, long gain) {}

    /**
     * Only shop entries with a positive price buy items back. Matching compares item and
     * components but not count, and the first match in the map's iteration order wins.
     */
    static ShopData.ShopEntry findSellEntry(ItemStack held) {
        for (ShopData.ShopEntry e : ShopData.ENTRIES.values()) {
            if (e.price() > 0 && ItemStack.isSameItemSameComponents(held, e.stack())) return e;
        }
        return null;
    }

    /** Liczy, ile sztuk z danego stacka da się sprzedać i za ile. */
    static Eval evaluate(ItemStack s, SellMode mode) {
        if (s.isEmpty()) return new Eval(0, 0);
        if (mode == SellMode.STANDARD) {
            ShopData.ShopEntry e = findSellEntry(s);
            if (e == null) return new Eval(0, 0);
            // The entry's stack count is the bundle size, and only whole bundles sell. For an
            // entry of 16 priced 100, a stack of 40 gives units = 2, consumed = 32 and gain = 200,
            // leaving 8 items.
            int unit = Math.max(1, e.stack().getCount());
            int units = s.getCount() / unit;
            // price is a long, so units*price is multiplied in long and cannot overflow int.
            return new Eval(units * unit, units * e.price());
        }
        if (mode == SellMode.CUSTOM) {
            SellData.SellEntry e = SellData.find(s);
            if (e == null) return new Eval(0, 0);
            // In CUSTOM mode every item in the stack sells at the per-piece price.
            return new Eval(s.getCount(), s.getCount() * e.price());
        }
        return new Eval(0, 0); // tryb EDIT nie sprzedaje
    }

    /**
     * Shrinks the given stack in place, so calling it on an inventory stack removes the sold items
     * directly from the inventory.
     */
    static long sellStack(ItemStack stack) {
        Eval ev = evaluate(stack, SellMode.STANDARD);
        if (ev.consumed <= 0) return 0;
        stack.shrink(ev.consumed);
        return ev.gain;
    }

    static int sellAll(ServerPlayer p) {
        Inventory inv = p.getInventory();
        long gain = 0;
        // Only indices 0–35 are scanned: the hotbar and main inventory, not armour or offhand.
        for (int i = 0; i < Math.min(36, inv.getContainerSize()); i++) gain += sellStack(inv.getItem(i));
        // Money is touched only when something sold; otherwise the player gets a refusal message
        // and sound.
        if (gain <= 0) {
            overlay(p, "Nie masz nic do sprzedania", ChatFormatting.RED);
            sound(p, SoundEvents.VILLAGER_NO);
            return 0;
        }
        long now = Money.add(p, gain);
        overlay(p, "Sprzedano wszystko za $" + Money.format(gain) + " (masz: $" + Money.format(now) + ")",
                ChatFormatting.GREEN);
        sound(p, SoundEvents.EXPERIENCE_ORB_PICKUP);
        return 1;
    }

    /**
     * Five rows give 45 sell slots. The last one, index 44, is the button, so 44 slots hold items.
     */
    static final int SELL_ROWS = 5;

    /**
     * Any row count outside 1–5 falls back to the six-row menu type.
     */
    static MenuType<?> typeFor(int rows) {
        return switch (rows) {
            case 1 -> MenuType.GENERIC_9x1;
            case 2 -> MenuType.GENERIC_9x2;
            case 3 -> MenuType.GENERIC_9x3;
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            default -> MenuType.GENERIC_9x6;
        };
    }

    /**
     * Sums the gains for slots 0..usable-1 without changing the container; it feeds the running
     * total on the sell button.
     */
    static long quote(Container c, int usable, SellMode mode) {
        long total = 0;
        for (int i = 0; i < usable; i++) total += evaluate(c.getItem(i), mode).gain;
        return total;
    }

    /**
     * Inventory.add shrinks the passed stack by whatever fits, so whatever is left is dropped at
     * the player's position.
     */
    static void giveBack(ServerPlayer p, ItemStack s) {
        p.getInventory().add(s);
        if (!s.isEmpty()) p.drop(s, false, true);
    }

    static void openSell(ServerPlayer player, SellMode mode) {
        Component title = switch (mode) {
            case STANDARD -> Component.literal("Sprzedaż: wsadź itemy i zamknij");
            case CUSTOM -> Component.literal("Sprzedaż specjalnych itemów");
            case EDIT -> Component.literal("Edycja skupu: wsadź itemy");
        };
        // Each open gets a fresh empty container, so nothing placed in a sell menu survives past
        // its settlement.
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new SellMenu(id, inv, new SimpleContainer(9 * SELL_ROWS), SELL_ROWS, mode),
                title));
    }

    /**
     * Empties every slot below usable. The sold part of each stack is paid out; the unsold rest is
     * copied to the return list before the slot is cleared. Items go back only after the loop, and
     * an empty menu produces no message at all.
     */
    static void settle(ServerPlayer p, Container c, int usable, SellMode mode) {
        long total = 0;
        int soldItems = 0;
        List<ItemStack> back = new ArrayList<>();
        for (int i = 0; i < usable; i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty()) continue;
            Eval ev = evaluate(s, mode);
            if (ev.consumed > 0) {
                s.shrink(ev.consumed);
                total += ev.gain;
                soldItems += ev.consumed;
            }
            // The copy is taken before the slot is cleared to EMPTY, because the slot's stack
            // itself is what gets discarded.
            if (!s.isEmpty()) back.add(s.copy());
            c.setItem(i, ItemStack.EMPTY);
        }
        for (ItemStack b : back) giveBack(p, b);
        if (total > 0) {
            long now = Money.add(p, total);
            overlay(p, "Sprzedano " + soldItems + " szt. za $" + Money.format(total)
                    + " (masz: $" + Money.format(now) + ")", ChatFormatting.GREEN);
            sound(p, SoundEvents.EXPERIENCE_ORB_PICKUP);
        } else if (!back.isEmpty()) {
            overlay(p, "Nic nie dało się sprzedać, itemy wróciły do ekwipunku", ChatFormatting.RED);
            sound(p, SoundEvents.VILLAGER_NO);
        }
    }

    /** Zatwierdzenie trybu edycji - wsadzone itemy wracaja, a cena idzie pytaniem czatowym. */
    static void finishEdit(ServerPlayer p, Container c, int usable) {
        // Builds one template per distinct item and component set, with count 1. Two stacks of the
        // same item lead to one price question, and every inserted item is handed back unchanged.
        List<ItemStack> templates = new ArrayList<>();
        List<ItemStack> back = new ArrayList<>();
        for (int i = 0; i < usable; i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty()) continue;
            boolean known = false;
            for (ItemStack t : templates) {
                if (ItemStack.isSameItemSameComponents(t, s)) { known = true; break; }
            }
            if (!known) {
                ItemStack t = s.copy();
                t.setCount(1);
                templates.add(t);
            }
            back.add(s.copy());
            c.setItem(i, ItemStack.EMPTY);
        }
        for (ItemStack b : back) giveBack(p, b);
        if (templates.isEmpty()) {
            overlay(p, "Nie wsadziłeś żadnego itemu", ChatFormatting.GRAY);
            return;
        }
        Deque<ItemStack> queue = new ArrayDeque<>(templates);
        // pytania o ceny dopiero po zamknieciu kontenera
        p.level().getServer().execute(() -> promptSellPrices(p, queue));
    }

    /**
     * Works through the queue as a prompt chain: each accepted answer saves one price and then
     * asks for the next template, and an empty queue ends with a confirmation. Cancelling or
     * letting a prompt expire leaves the remaining templates unasked.
     */
    static void promptSellPrices(ServerPlayer p, Deque<ItemStack> queue) {
        ItemStack t = queue.poll();
        if (t == null) {
            overlay(p, "Zapisano listę skupu", ChatFormatting.GREEN);
            return;
        }
        Component q = Component.literal("Cena za 1 szt. (0 = usuń z listy): ")
                .withStyle(ChatFormatting.GOLD).append(t.getHoverName());
        ask(p, q, answer -> {
            long amount = Money.parseAmount(answer);
            // A negative result from parseAmount means invalid input. The chat hook then re-arms
            // this same handler. Zero goes to SellData.set, which the question text presents as
            // removal.
            if (amount < 0) return false;
            SellData.set(t, amount);
            overlay(p, amount > 0 ? "Zapisano: $" + Money.format(amount) + " / szt."
                    : "Usunięto z listy skupu", ChatFormatting.GREEN);
            promptSellPrices(p, queue);
            return true;
        }, () -> overlay(p, "Anulowano, reszta itemów bez zmian", ChatFormatting.GRAY), false);
    }

    /** Menu sprzedazy: wsadzone itemy sa rozliczane przy zamknieciu menu. */
    static class SellMenu extends AbstractContainerMenu {
        /**
         * The real item container; item slots are 0..btn-1, and slot btn holds the button drawn by
         * refreshButton.
         */
        private final Container box;
        private final int rows;
        private final int btn;
        private final SellMode mode;

        SellMenu(int id, Inventory inv, Container box, int rows, SellMode mode) {
            super(typeFor(rows), id);
            this.box = box;
            this.rows = rows;
            this.mode = mode;
            // btn is the last top slot (44 for five rows) and also serves as the usable-slot count
            // passed to quote, settle and finishEdit.
            this.btn = rows * 9 - 1;

            for (int row = 0; row < rows; row++)
                for (int col = 0; col < 9; col++) {
                    int idx = col + row * 9;
                    int x = 8 + col * 18, y = 18 + row * 18;
                    // ostatni slot to przycisk, ktorego nie da sie wziac ani zastapic
                    addSlot(idx == btn ? new ShopSlot(box, idx, x, y) : new Slot(box, idx, x, y));
                }
            // Shifts the player inventory down by 18 pixels per row beyond four, so five rows
            // place it at y = 121 instead of 103.
            int off = (rows - 4) * 18;
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++)
                    addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + off));
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col, 8 + col * 18, 161 + off));
            // Draws the button before the first sync so the menu opens with a $0 total or the
            // confirm label.
            refreshButton();
        }

        /**
         * Rebuilds the button from scratch on each call. EDIT mode shows no total because evaluate
         * gains nothing in that mode.
         */
        private void refreshButton() {
            String name;
            List<Component> lore;
            if (mode == SellMode.EDIT) {
                name = "ZATWIERDŹ";
                lore = List.of(text("Kliknij lub wciśnij ESC", ChatFormatting.GRAY),
                        text("Cenę za 1 szt. wpiszesz na czacie", ChatFormatting.GRAY));
            } else {
                name = "SPRZEDAJ";
                lore = List.of(
                        text("Razem: $" + Money.format(quote(box, btn, mode)), ChatFormatting.GREEN),
                        text("Kliknij lub wciśnij ESC, aby sprzedać", ChatFormatting.GRAY));
            }
            box.setItem(btn, named(new ItemStack(Items.STAINED_GLASS_PANE.lime()),
                    text(name, ChatFormatting.GREEN), lore));
        }

        @Override
        public void clicked(int slotId, int button, ContainerInput input, Player player) {
            // Clicks on the button never reach super.clicked, so it cannot be moved. Only a left
            // click or shift-click closes the menu, and closing leads to removed() and settlement.
            if (slotId == btn) {
                // klikniecie przycisku (LPM albo SHIFT-LPM) zamyka ekran
                if ((input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE)
                        && player instanceof ServerPlayer sp) {
                    sp.closeContainer();
                }
                return;
            }
            super.clicked(slotId, button, input, player);
            // Any other click may have changed the box, so the total is recomputed and sent to the
            // client.
            refreshButton();
            broadcastChanges();
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            Slot slot = this.slots.get(index);
            // Returning EMPTY for the button and for empty slots stops the quick-move loop without
            // moving anything.
            if (index == btn || slot == null || !slot.hasItem()) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem();
            ItemStack copy = stack.copy();

            // Box items go into the player inventory, filling from its end. Player items go only
            // into box slots 0..btn-1, so the button slot never receives items.
            if (index < rows * 9) {
                if (!moveItemStackTo(stack, rows * 9, this.slots.size(), true)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 0, btn, false)) {
                return ItemStack.EMPTY;
            }

            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            return copy;
        }

        @Override
        public void removed(Player player) {
            // super.removed runs first so the base menu deals with the cursor stack before the box
            // is emptied and settled.
            super.removed(player);
            if (player instanceof ServerPlayer sp) {
                // Edit mode returns items and asks for prices; the other modes sell and pay out.
                if (mode == SellMode.EDIT) finishEdit(sp, box, btn);
                else settle(sp, box, btn, mode);
            }
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }

    // --- sklep ---

    static void openShop(ServerPlayer player, Mode mode, ItemStack template) {
        // The row count is read when the menu opens. The constructor's render fills the container,
        // and template is used only in ADD mode.
        int rows = ShopData.rows;
        Component title = switch (mode) {
            case BUY -> Component.literal("Sklep");
            case PRICE -> Component.literal("Edycja cen: kliknij item");
            case ADD -> Component.literal("Dodawanie: kliknij wolny slot");
            case REMOVE -> Component.literal("Usuwanie: kliknij item");
        };
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ShopMenu(id, inv, new SimpleContainer(rows * 9), rows, mode, template),
                title));
    }

    /** Slot-klatka sklepu: zawartosci nie da sie wziac ani wsadzic. */
    static class ShopSlot extends Slot {
        ShopSlot(Container container, int index, int x, int y) { super(container, index, x, y); }
        /**
         * Both overrides return false, so the base slot logic can neither take nor insert items in
         * these cells.
         */
        @Override public boolean mayPickup(Player player) { return false; }
        @Override public boolean mayPlace(ItemStack stack) { return false; }
    }

    /** Menu sklepu z wlasna obsluga klikniec - szklo nie da sie przesunac ani podniesc. */
    abstract static class GuiMenu extends AbstractContainerMenu {
        /**
         * A display-only container; its contents are rebuilt by render and never belong to a
         * player.
         */
        protected final Container top;
        protected final int rows;

        GuiMenu(int id, Inventory inv, Container top, int rows) {
            super(typeFor(rows), id);
            this.top = top;
            this.rows = rows;

            // Every top slot is a ShopSlot, so the only interaction with the top area is through
            // onTopClick.
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < 9; col++)
                    addSlot(new ShopSlot(top, col + row * 9, 8 + col * 18, 18 + row * 18));
            int off = (rows - 4) * 18;
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++)
                    addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + off));
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col, 8 + col * 18, 161 + off));
        }

        abstract void onTopClick(int slot, int button, ServerPlayer player);

        @Override
        public void clicked(int slotId, int button, ContainerInput input, Player player) {
            // Every click in the top area is intercepted. Only a plain pickup or shift-click is
            // forwarded, with a shift-click reported as button 0; drags, number-key swaps and
            // throws there are ignored. Clicks elsewhere go through the normal menu logic.
            if (slotId >= 0 && slotId < rows * 9) {
                if ((input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE)
                        && player instanceof ServerPlayer sp) {
                    onTopClick(slotId, input == ContainerInput.QUICK_MOVE ? 0 : button, sp);
                }
                return;
            }
            super.clicked(slotId, button, input, player);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

        @Override
        public boolean stillValid(Player player) { return true; }
    }

    static class ShopMenu extends GuiMenu {
        private final Mode mode;
        private final ItemStack template;
        /**
         * Per-menu state: the chosen entry in BUY mode, the bundle count, and the slot awaiting a
         * second delete click (-1 for none). Reopening creates a new menu, which resets all three.
         */
        private ShopData.ShopEntry selected = null;
        private int qty = 1;
        private int pendingDelete = -1;

        /**
         * Indexes in the 9-wide grid: 10–16 are the middle seven cells of the second row, and 18
         * and 22 are the first and fifth cells of the third row.
         */
        static final int S_M16 = 10, S_M8 = 11, S_M1 = 12, S_ITEM = 13,
                        S_P1 = 14, S_P8 = 15, S_P16 = 16, S_BACK = 18, S_BUY = 22;

        ShopMenu(int id, Inventory inv, Container c, int rows, Mode mode, ItemStack template) {
            super(id, inv, c, rows);
            this.mode = mode;
            this.template = template;
            render();
        }

        private void render() {
            // Every cell is reset to a filler pane first, so anything from the previous view
            // disappears.
            for (int i = 0; i < rows * 9; i++) top.setItem(i, pane());
            if (mode != Mode.BUY) { renderEditor(); return; }
            if (selected == null) renderList();
            else renderQuantity();
        }

        private void renderList() {
            for (Map.Entry<Integer, ShopData.ShopEntry> e : ShopData.ENTRIES.entrySet()) {
                int slot = e.getKey();
                // Entries at slots beyond the current row count are left out of the view.
                if (slot >= rows * 9) continue;
                ShopData.ShopEntry v = e.getValue();
                List<Component> extra = new ArrayList<>();
                // Bundled entries show the price per bundle: an entry of 16 priced 100 reads "$100
                // za 16 szt.", while a single item reads "/ szt.".
                extra.add(text("Cena: $" + Money.format(v.price())
                        + (v.stack().getCount() > 1 ? " za " + v.stack().getCount() + " szt." : " / szt."),
                        ChatFormatting.GREEN));
                extra.add(text("Sprzedasz za tyle samo (/sprzedaj)", ChatFormatting.GRAY));
                extra.add(text("Kliknij, aby wybrać ilość", ChatFormatting.YELLOW));
                top.setItem(slot, withExtraLore(v.stack(), extra));
            }
        }

        private void renderQuantity() {
            put(S_M16, new ItemStack(Items.STAINED_GLASS_PANE.red()), "-16", ChatFormatting.RED);
            put(S_M8, new ItemStack(Items.STAINED_GLASS_PANE.red()), "-8", ChatFormatting.RED);
            put(S_M1, new ItemStack(Items.STAINED_GLASS_PANE.red()), "-1", ChatFormatting.RED);
            put(S_P1, new ItemStack(Items.STAINED_GLASS_PANE.lime()), "+1", ChatFormatting.GREEN);
            put(S_P8, new ItemStack(Items.STAINED_GLASS_PANE.lime()), "+8", ChatFormatting.GREEN);
            put(S_P16, new ItemStack(Items.STAINED_GLASS_PANE.lime()), "+16", ChatFormatting.GREEN);
            put(S_BACK, new ItemStack(Items.ARROW), "Wróć", ChatFormatting.YELLOW);

            // With qty 3, a bundle of 16 and price 100, this gives items = 48 and total = 300.
            int unit = Math.max(1, selected.stack().getCount());
            long items = (long) qty * unit;
            long total = qty * selected.price();
            ItemStack icon = withExtraLore(selected.stack(), List.of(
                    text("Ilość: " + items + " szt.", ChatFormatting.WHITE),
                    text("Razem: $" + Money.format(total), ChatFormatting.GREEN)));
            // The icon's count is capped at the item's max stack size, so 48 of an item that
            // stacks to 16 displays as 16.
            icon.setCount((int) Math.min(items, icon.getMaxStackSize()));
            top.setItem(S_ITEM, icon);

            top.setItem(S_BUY, named(new ItemStack(Items.STAINED_GLASS_PANE.lime()),
                    text("KUP (" + items + " szt.)", ChatFormatting.GREEN),
                    List.of(text("Razem: $" + Money.format(total), ChatFormatting.GRAY))));
        }

        private void put(int slot, ItemStack stack, String name, ChatFormatting color) {
            top.setItem(slot, named(stack, text(name, color), null));
        }

        /**
         * PRICE shows only existing entries. ADD marks occupied slots and puts a lime "add here"
         * pane in each empty one. REMOVE marks the entry armed by the last click with a red
         * confirmation line.
         */
        private void renderEditor() {
            for (int slot = 0; slot < rows * 9; slot++) {
                ShopData.ShopEntry v = ShopData.ENTRIES.get(slot);
                switch (mode) {
                    case PRICE -> {
                        if (v != null) top.setItem(slot, withExtraLore(v.stack(), List.of(
                                text("Cena: $" + Money.format(v.price()), ChatFormatting.GREEN),
                                text("Kliknij, aby zmienić cenę", ChatFormatting.YELLOW))));
                    }
                    case ADD -> {
                        if (v != null) {
                            top.setItem(slot, withExtraLore(v.stack(), List.of(
                                    text("Slot zajęty", ChatFormatting.RED))));
                        } else {
                            top.setItem(slot, named(new ItemStack(Items.STAINED_GLASS_PANE.lime()),
                                    text("+ Dodaj tutaj", ChatFormatting.GREEN),
                                    List.of(Component.literal("Dodasz: " + template.getCount() + "x ")
                                            .withStyle(ChatFormatting.GRAY).append(template.getHoverName()))));
                        }
                    }
                    case REMOVE -> {
                        if (v == null) break;
                        boolean pending = pendingDelete == slot;
                        top.setItem(slot, withExtraLore(v.stack(), List.of(pending
                                ? text("KLIKNIJ PONOWNIE, ABY USUNĄĆ", ChatFormatting.RED)
                                : text("Kliknij, aby usunąć", ChatFormatting.YELLOW))));
                    }
                    default -> {
                    }
                }
            }
        }

        /**
         * Opens a fresh menu in the same mode and with the same template, so the view is rebuilt
         * from ShopData.
         */
        private void reopen(ServerPlayer player) {
            openShop(player, mode, template);
        }

        private void editClick(int slot, int button, ServerPlayer player) {
            // The entry is looked up when the click happens; the prompt handlers look it up again,
            // since the map may change while the player types.
            ShopData.ShopEntry v = ShopData.ENTRIES.get(slot);
            Runnable back = () -> reopen(player);
            switch (mode) {
                case PRICE -> {
                    if (v == null) return;
                    Component q = Component.literal("Nowa cena dla: ")
                            .withStyle(ChatFormatting.GOLD).append(v.stack().getHoverName());
                    // ask closes the menu so the player can type. Both an accepted answer and a
                    // cancel reopen the editor.
                    ask(player, q, answer -> {
                        long amount = Money.parseAmount(answer);
                        if (amount < 0) return false;
                        ShopData.ShopEntry cur = ShopData.ENTRIES.get(slot);
                        // If the entry is gone by the time an answer arrives, nothing is written.
                        if (cur == null) { reopen(player); return true; } // ktos zdazyl usunac
                        // The stack and bundle size are kept; only the price changes.
                        ShopData.ENTRIES.put(slot, new ShopData.ShopEntry(cur.stack(), amount));
                        ShopData.save();
                        overlay(player, "Cena: $" + Money.format(amount), ChatFormatting.GREEN);
                        reopen(player);
                        return true;
                    }, back);
                }
                case ADD -> {
                    if (v != null) return;
                    Component q = Component.literal("Cena dla: ")
                            .withStyle(ChatFormatting.GOLD)
                            .append(Component.literal(template.getCount() + "x ").withStyle(ChatFormatting.GRAY))
                            .append(template.getHoverName());
                    ask(player, q, answer -> {
                        long amount = Money.parseAmount(answer);
                        if (amount < 0) return false;
                        // If the slot was filled while the player typed, the existing entry is
                        // kept, and the editor still reopens.
                        if (!ShopData.ENTRIES.containsKey(slot)) {
                            ShopData.ENTRIES.put(slot, new ShopData.ShopEntry(template.copy(), amount));
                            ShopData.save();
                            overlay(player, "Dodano do sklepu za $" + Money.format(amount), ChatFormatting.GREEN);
                        }
                        reopen(player);
                        return true;
                    }, back);
                }
                case REMOVE -> {
                    if (v == null) return;
                    // Deletion takes two clicks on the same slot. Clicking a different entry moves
                    // the pending mark there instead of deleting.
                    if (pendingDelete == slot) {
                        ShopData.ENTRIES.remove(slot);
                        ShopData.save();
                        pendingDelete = -1;
                        overlay(player, "Usunięto z sklepu", ChatFormatting.GREEN);
                    } else {
                        pendingDelete = slot;
                    }
                    render();
                    broadcastChanges();
                }
                default -> {
                }
            }
        }

        /**
         * Clamps to 1..MAX_QTY: 60 + 16 gives 64, and 5 - 16 gives 1.
         */
        private void change(int delta) {
            qty = Math.max(1, Math.min(MAX_QTY, qty + delta));
            render();
            broadcastChanges();
        }

        @Override
        void onTopClick(int slot, int button, ServerPlayer player) {
            // Admin modes share the click entry point but branch off before any storefront logic.
            if (mode != Mode.BUY) {
                editClick(slot, button, player);
                return;
            }
            if (selected == null) {
                // In the list view, clicking a cell with no entry does nothing.
                ShopData.ShopEntry e = ShopData.ENTRIES.get(slot);
                if (e != null) {
                    selected = e;
                    qty = 1;
                    render();
                    broadcastChanges();
                }
                return;
            }
            // In the quantity view, clicks on cells that are not controls are ignored.
            switch (slot) {
                case S_M16 -> change(-16);
                case S_M8 -> change(-8);
                case S_M1 -> change(-1);
                case S_P1 -> change(1);
                case S_P8 -> change(8);
                case S_P16 -> change(16);
                case S_BACK -> {
                    selected = null;
                    render();
                    broadcastChanges();
                }
                case S_BUY -> {
                    // Buys the entry captured when it was chosen, at that entry's price. The menu
                    // stays on the quantity view for repeat purchases.
                    buy(player, selected, qty);
                    broadcastChanges();
                }
            }
        }
    }

    /**
     * Checks the balance, then hands out items and charges the full total afterwards. For qty 3
     * with a bundle of 16, the player gets 48 items for 3 × price.
     */
    static void buy(ServerPlayer p, ShopData.ShopEntry e, int qty) {
        Inventory inv = p.getInventory();
        long total = qty * e.price();
        int unit = Math.max(1, e.stack().getCount());
        int items = qty * unit;

        if (Money.get(p) < total) {
            overlay(p, "Za mało hajsu! Potrzeba: $" + Money.format(total), ChatFormatting.RED);
            sound(p, SoundEvents.VILLAGER_NO);
            return;
        }
        int maxStack = e.stack().getMaxStackSize();
        int dropped = 0;
        // Items are handed out in chunks of at most the max stack size: 4096 items of an item that
        // stacks to 64 become 64 chunks.
        for (int left = items; left > 0; ) {
            int n = Math.min(left, maxStack);
            ItemStack st = e.stack().copy();
            st.setCount(n);
            inv.add(st);
            // Inventory.add leaves whatever did not fit in st; that remainder is counted and
            // dropped at the player's feet.
            if (!st.isEmpty()) {
                dropped += st.getCount();
                p.drop(st, false, true);
            }
            left -= n;
        }
        // The full total is charged even when some items were dropped; the overlay then reports
        // the dropped count instead of the purchase.
        long now = Money.add(p, -total);
        if (dropped > 0) {
            overlay(p, "Ekwipunek pełny: " + dropped + " szt. wypadło (masz: $" + Money.format(now) + ")",
                    ChatFormatting.YELLOW);
        } else {
            overlay(p, "Kupiono " + items + " szt. za $" + Money.format(total)
                    + " (masz: $" + Money.format(now) + ")", ChatFormatting.GREEN);
        }
        sound(p, SoundEvents.EXPERIENCE_ORB_PICKUP);
    }
}
