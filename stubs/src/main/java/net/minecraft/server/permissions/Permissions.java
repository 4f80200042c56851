// Stand-in for Minecraft's Permissions, written for this mod (see README).
package net.minecraft.server.permissions;

public enum Permissions {
    COMMANDS_GAMEMASTER
}
