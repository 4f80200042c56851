// Stand-in for Minecraft's MenuType, written for this mod (see README): the chest screens by rows.
package net.minecraft.world.inventory;

public record MenuType<T>(int rows) {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x1 = new MenuType<>(1);
    /**
     * Minecraft's Items has one field per colour, such as GRAY_STAINED_GLASS_PANE, not one record.
     */
    public static final MenuType<AbstractContainerMenu> GENERIC_9x2 = new MenuType<>(2);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>(3);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x4 = new MenuType<>(4);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x5 = new MenuType<>(5);
    /**
     * Only a row count is held here, while Minecraft's MenuType holds the factory that builds its
     * menu.
     */
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>(6);
}
