// Stand-in for Minecraft's DataComponentType, written for this mod (see README).
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {
}
