// Stand-in for Minecraft's ClientboundSetDisplayObjectivePacket, written for this mod (see README).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, Objective objective) implements Packet {
    @Override
    public String toString() {
        return "display " + slot + ": " + (objective == null ? "none" : objective.getName());
    }
}
