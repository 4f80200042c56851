// Stand-in for Fabric API's ServerMessageEvents, written for this mod (see README).
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
    /**
     * Fabric also has CHAT_MESSAGE, GAME_MESSAGE and other message events.
     */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();

    public interface AllowChatMessage {
        /** @return whether the message goes to public chat */
        boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }
}
