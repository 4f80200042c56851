// Stand-in for Minecraft's ChatType, written for this mod (see README); the mod reads nothing of it.
package net.minecraft.network.chat;

public final class ChatType {
    public record Bound() {
    }
}
