// Stand-in for Minecraft's SoundEvent, written for this mod (see README).
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
