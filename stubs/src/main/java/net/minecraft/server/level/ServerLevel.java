// Stand-in for Minecraft's ServerLevel, written for this mod (see README): one world where every
// player is near every other.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ServerLevel {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Every player but except hears it. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // Position, source, volume and pitch are ignored here, while in the game only players
        // within hearing distance get the sound.
        for (ServerPlayer p : server.getPlayers())
            if (p != except) p.show("sound: " + sound.location());
    }
}
