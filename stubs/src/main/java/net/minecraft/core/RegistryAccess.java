// Stand-in for Minecraft's RegistryAccess, written for this mod (see README): the item registry.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.world.item.Item;

public record RegistryAccess(Map<String, Item> items) {
    /** The item of an id, with or without "minecraft:", or null. */
    public Item item(String id) {
        return items.get(id.contains(":") ? id : "minecraft:" + id);
    }
}
