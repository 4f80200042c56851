// Stand-in for Minecraft's Player, written for this mod (see README).
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public abstract class Player {
    private final Inventory inventory = new Inventory();

    public Inventory getInventory() {
        return inventory;
    }

    /** Throws the stack on the ground at the player. */
    public abstract void drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership);
}
