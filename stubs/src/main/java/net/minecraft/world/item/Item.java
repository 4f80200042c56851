// Stand-in for Minecraft's Item, written for this mod (see README).
package net.minecraft.world.item;

public final class Item {
    final String id;
    final int maxStackSize;

    Item(String id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
    }

    /** "minecraft:golden_apple" gives "Golden Apple". */
    String name() {
        StringBuilder sb = new StringBuilder();
        for (String word : id.substring(id.indexOf(':') + 1).split("_"))
            sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return sb.toString();
    }
}
