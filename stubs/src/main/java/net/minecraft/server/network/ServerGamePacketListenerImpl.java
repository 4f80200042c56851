// Stand-in for Minecraft's ServerGamePacketListenerImpl, written for this mod (see README): a player's
// connection, printing each packet in words.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet packet) {
        player.show("packet: " + packet);
    }
}
