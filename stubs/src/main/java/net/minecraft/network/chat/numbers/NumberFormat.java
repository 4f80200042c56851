// Stand-in for Minecraft's score NumberFormat, written for this mod (see README).
package net.minecraft.network.chat.numbers;

public interface NumberFormat {
}
