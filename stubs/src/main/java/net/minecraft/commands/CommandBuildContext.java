// Stand-in for Minecraft's CommandBuildContext, written for this mod (see README); the mod reads nothing of it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
