// Stand-in for Minecraft's SimpleMenuProvider, written for this mod (see README).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public record SimpleMenuProvider(MenuConstructor constructor, Component title) {
}
