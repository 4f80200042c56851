// Stand-in for Minecraft's PlayerChatMessage, written for this mod (see README).
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedContent) {
}
