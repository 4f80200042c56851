// Stand-in for Minecraft's SoundEvents, written for this mod (see README).
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent VILLAGER_NO = new SoundEvent("entity.villager.no");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
}
