// Stand-in for Minecraft's Packet, written for this mod (see README): the console prints it in words.
package net.minecraft.network.protocol;

public interface Packet {
}
