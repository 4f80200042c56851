// Stand-in for Minecraft's CommandSourceStack, written for this mod (see README).
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** player is null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The console and ops hold every permission, other players none. */
    public PermissionSet permissions() {
        // The permission asked for is ignored, so any op passes, whatever op level the game would
        // require for it.
        return permission -> player == null || player.op;
    }
}
