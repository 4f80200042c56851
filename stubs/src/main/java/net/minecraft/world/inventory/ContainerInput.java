// Stand-in for Minecraft's ContainerInput (the kind of a screen click), written for this mod (see README).
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE
}
