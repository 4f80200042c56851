// Stand-in for Minecraft's DisplaySlot, written for this mod (see README).
package net.minecraft.world.scores;

public enum DisplaySlot {
    /**
     * Only SIDEBAR is here, while Minecraft's DisplaySlot also has LIST, BELOW_NAME and the team
     * sidebars.
     */
    SIDEBAR
}
