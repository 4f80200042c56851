// Stand-in for Minecraft's ClientboundSetObjectivePacket, written for this mod (see README).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

/**
 * Prints in words: method 0 added, 1 removed, else changed.
 */
public record ClientboundSetObjectivePacket(Objective objective, int method) implements Packet {
    @Override
    public String toString() {
        return "objective " + objective.getName() + (method == 0 ? " added" : method == 1 ? " removed" : " changed")
                + ", title " + objective.getDisplayName().getString();
    }
}
