// Stand-in for Minecraft's RegistryOps, written for this mod (see README): a format with the
// server's registries to look ids up in.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

public record RegistryOps<T>(DynamicOps<T> delegate, RegistryAccess registries) implements DynamicOps<T> {
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        return new RegistryOps<>(delegate, registries);
    }
}
