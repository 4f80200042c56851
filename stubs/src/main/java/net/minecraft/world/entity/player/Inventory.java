// Stand-in for Minecraft's player Inventory, written for this mod (see README): 36 slots, 0..8 the hotbar.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public Inventory() {
        // The game's inventory also counts armour and offhand slots beyond these 36.
        super(36);
    }

    /** Fills matching stacks, then empty slots; what does not fit stays in stack. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < getContainerSize(); i++)
                if (pass == 1 || !getItem(i).isEmpty()) {
                    ItemStack put = merge(getItem(i), stack, stack.getCount());
                    if (put != null) setItem(i, put);
                }
        return stack.isEmpty();
    }

    /**
     * Moves up to max items of from onto here, which must be empty or the same item, within the
     * max stack size. @return the new stack for here's slot, or null when nothing moved
     */
    public static ItemStack merge(ItemStack here, ItemStack from, int max) {
        if (from.isEmpty() || !here.isEmpty() && !ItemStack.isSameItemSameComponents(here, from)) return null;
        int n = Math.min(max, from.getMaxStackSize() - here.getCount());
        if (n <= 0) return null;
        ItemStack put = from.copy();
        put.setCount(here.getCount() + n);
        from.shrink(n);
        return put;
    }
}
