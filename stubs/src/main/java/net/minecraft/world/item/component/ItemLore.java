// Stand-in for Minecraft's ItemLore, written for this mod (see README).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's ItemLore also keeps styledLines, which are the lines with the lore style applied.
 */
public record ItemLore(List<Component> lines) {
}
