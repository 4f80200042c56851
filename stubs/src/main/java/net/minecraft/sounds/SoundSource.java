// Stand-in for Minecraft's SoundSource, written for this mod (see README).
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
