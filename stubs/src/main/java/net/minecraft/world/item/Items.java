// Stand-in for Minecraft's Items, written for this mod (see README): the item registry, holding the
// mod's own items, the shop's defaults and a handful of ordinary items to sell.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Items {
    /**
     * Minecraft keeps its items in BuiltInRegistries.ITEM, and its Items class has no such map.
     */
    public static final Map<String, Item> REGISTRY = new LinkedHashMap<>();
    public static final Item ARROW = register("arrow", 64);
    public static final Colored STAINED_GLASS_PANE = new Colored(register("gray_stained_glass_pane", 64),
            register("red_stained_glass_pane", 64), register("lime_stained_glass_pane", 64));

    static {
        for (String id : ("golden_apple end_crystal obsidian respawn_anchor glowstone experience_bottle diamond"
                + " cobblestone dirt iron_ingot oak_log").split(" "))
            register(id, 64);
        register("ender_pearl", 16);
        for (String id : ("totem_of_undying trident diamond_helmet diamond_chestplate diamond_leggings diamond_boots"
                + " netherite_helmet netherite_chestplate netherite_leggings netherite_boots netherite_sword"
                + " netherite_pickaxe diamond_sword").split(" "))
            register(id, 1);
    }

    /** The colours of an item that comes in colours. */
    public record Colored(Item gray, Item red, Item lime) {
    }

    private static Item register(String id, int maxStackSize) {
        Item item = new Item("minecraft:" + id, maxStackSize);
        REGISTRY.put(item.id, item);
        return item;
    }
}
