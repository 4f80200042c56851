// Stand-in for Minecraft's ServerPlayer, written for this mod (see README): what the player would
// see is printed to the console, one line each, prefixed [NAME].
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final String name;
    public final boolean op;
    private final MinecraftServer server;
    /** The open screen, or null. */
    public AbstractContainerMenu containerMenu;
    private Component title;
    private int menuId;

    public ServerPlayer(MinecraftServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    /** As an offline-mode server does: from the name, so it stays the same across restarts. */
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ItemStack getMainHandItem() {
        // Always slot 0 here, where the game returns the selected hotbar slot.
        return getInventory().getItem(0);
    }

    @Override
    public void drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        // Only prints the stack, where the game puts an item entity into the world.
        show("dropped: " + describe(stack));
    }

    public void openMenu(SimpleMenuProvider provider) {
        closeContainer();
        // Ids only grow here, while the game cycles them from 1 to 100.
        containerMenu = provider.constructor().createMenu(++menuId, getInventory(), this);
        title = provider.title();
        printScreen();
    }

    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        containerMenu = null;
        if (menu != null) menu.removed(this);
    }

    public void sendSystemMessage(Component message) {
        show(message.getString());
    }

    public void sendOverlayMessage(Component message) {
        show("overlay: " + message.getString());
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /**
     * Every player stands at 0, 64, 0 here.
     */
    public double getX() {
        return 0;
    }

    public double getY() {
        return 64;
    }

    public double getZ() {
        return 0;
    }

    public Component getDisplayName() {
        // The plain name only, without the team colours and hover text the game adds.
        return Component.literal(name);
    }

    public void show(String line) {
        System.out.println("[" + name + "] " + line);
    }

    /** The title, rows, each slot but empty ones and blank-named filler panes, and the cursor's stack. */
    public void printScreen() {
        if (containerMenu == null) {
            show("no screen is open");
            return;
        }
        show("screen: " + title.getString() + " (" + containerMenu.getType().rows() + " rows)");
        for (int i = 0; i < containerMenu.slots.size(); i++) {
            ItemStack stack = containerMenu.slots.get(i).getItem();
            Component custom = stack.get(DataComponents.CUSTOM_NAME);
            if (!stack.isEmpty() && (custom == null || !custom.getString().isBlank())) show(i + ": " + describe(stack));
        }
        if (!containerMenu.getCarried().isEmpty()) show("carried: " + describe(containerMenu.getCarried()));
    }

    public void printInventory() {
        for (int i = 0; i < getInventory().getContainerSize(); i++)
            if (!getInventory().getItem(i).isEmpty()) show("inv " + i + ": " + describe(getInventory().getItem(i)));
    }

    /** "Name xCOUNT | lore | lore" */
    private static String describe(ItemStack stack) {
        StringBuilder sb = new StringBuilder(stack.getHoverName().getString()).append(" x").append(stack.getCount());
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) for (Component line : lore.lines()) sb.append(" | ").append(line.getString());
        return sb.toString();
    }
}
