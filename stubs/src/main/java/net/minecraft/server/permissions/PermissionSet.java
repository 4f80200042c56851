// Stand-in for Minecraft's PermissionSet, written for this mod (see README).
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permissions permission);
}
