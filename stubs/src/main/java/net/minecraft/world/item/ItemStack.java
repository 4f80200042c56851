// Stand-in for Minecraft's ItemStack, written for this mod (see README).
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /**
     * Reads and writes {"id":"minecraft:...","count":N,"components":{...}} through registry ops.
     * Components read from JSON are kept as they came and written back so; the typed ones that the
     * mod sets (name, lore) are for screens only and cannot be written.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error("No registries to read an item with");
            try {
                JsonObject o = ((JsonElement) input).getAsJsonObject();
                String id = o.get("id").getAsString();
                Item item = registryOps.registries().item(id);
                if (item == null) return DataResult.error("Unknown item: " + id);
                // Any count is taken here, even zero or a negative one, while Minecraft's codec
                // rejects counts outside 1 to 99.
                ItemStack stack = new ItemStack(item, o.has("count") ? o.get("count").getAsInt() : 1);
                if (o.has("components"))
                    for (Map.Entry<String, JsonElement> c : o.getAsJsonObject("components").entrySet())
                        stack.components.put(c.getKey(), c.getValue());
                return DataResult.success(stack);
            } catch (RuntimeException e) {
                return DataResult.error("Bad item " + input + ": " + e.getMessage());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack value) {
            JsonObject o = new JsonObject();
            o.addProperty("id", value.item.id);
            o.addProperty("count", value.count);
            JsonObject components = new JsonObject();
            for (Map.Entry<Object, Object> c : value.components.entrySet()) {
                if (!(c.getValue() instanceof JsonElement json)) return DataResult.error("Cannot write component " + c.getKey());
                components.add((String) c.getKey(), json);
            }
            if (components.size() > 0) o.add("components", components);
            return DataResult.success((T) o);
        }
    };

    private final Item item;
    private int count;
    /** Keyed by DataComponentType for typed components, by id for those read from JSON. */
    private final Map<Object, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    private ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public ItemStack copy() {
        // Copying an empty stack gives a new empty stack here, while Minecraft's copy returns
        // EMPTY itself.
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public int getMaxStackSize() {
        // The item's fixed size is always used here, while Minecraft reads the stack's max stack
        // size component, which a stack can change.
        return item.maxStackSize;
    }

    /** The custom name, else a name made from the id. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.literal(item.name());
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        // Only components set on this stack or read into it are found, while Minecraft's get also
        // returns the item's default components.
        return (T) components.get(type);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && a.components.equals(b.components);
    }
}
