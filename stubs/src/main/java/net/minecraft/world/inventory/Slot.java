// Stand-in for Minecraft's Slot, written for this mod (see README).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    private final int slot;

    /**
     * The x and y arguments are dropped here, while Minecraft's Slot keeps them as the slot's
     * screen position.
     */
    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void setByPlayer(ItemStack stack) {
        container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        setChanged();
    }

    /** Nothing here keeps dirty state: the console reads the slots when it prints them. */
    public void setChanged() {
    }
}
