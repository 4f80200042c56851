// Stand-in for Minecraft's ChatFormatting, written for this mod (see README).
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, GRAY, YELLOW, GOLD, WHITE
}
