// Stand-in for Minecraft's AbstractContainerMenu, written for this mod (see README): a chest
// screen's slots, the stack carried on the cursor, and the clicks on them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        // containerId is not stored here, unlike the game's menu, which keeps it.
        this.menuType = menuType;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    public ItemStack getCarried() {
        return carried;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    /**
     * PICKUP takes the slot's stack (button 1: half of it), puts the carried one down (button 1:
     * one item), merges it or swaps the two, as the slot allows; QUICK_MOVE calls quickMoveStack.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Slot -999, a click outside the window, does nothing here, where the game drops the
        // carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        if (input == ContainerInput.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        // Every input but QUICK_MOVE acts as PICKUP here, while the game also throws, swaps with
        // the hotbar, clones and collects stacks.
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (carried.isEmpty()) {
            if (here.isEmpty() || !slot.mayPickup(player)) return;
            carried = here.copy();
            carried.setCount(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
            here.shrink(carried.getCount());
            slot.setByPlayer(here);
        } else if (slot.mayPlace(carried)) {
            ItemStack put = Inventory.merge(here, carried, button == 0 ? carried.getCount() : 1);
            if (put != null) {
                slot.setByPlayer(put);
            } else if (!ItemStack.isSameItemSameComponents(here, carried) && slot.mayPickup(player)) {
                slot.setByPlayer(carried);
                carried = here;
            }
        }
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Merges stack into matching stacks of slots from..to-1, then into empty ones. @return whether any moved */
    protected boolean moveItemStackTo(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++)
            for (int k = 0; k < to - from; k++) {
                Slot slot = slots.get(reverse ? to - 1 - k : from + k);
                if (pass == 0 ? !slot.hasItem() : slot.hasItem() || !slot.mayPlace(stack)) continue;
                ItemStack put = Inventory.merge(slot.getItem(), stack, stack.getCount());
                if (put != null) {
                    slot.setByPlayer(put);
                    moved = true;
                }
            }
        return moved;
    }

    /** The screen closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (carried.isEmpty()) return;
        player.getInventory().add(carried);
        if (!carried.isEmpty()) player.drop(carried, false, true);
        carried = ItemStack.EMPTY;
    }

    /** The client would get the changed slots; the console prints them on `screen`. */
    public void broadcastChanges() {
    }

    public abstract boolean stillValid(Player player);
}
