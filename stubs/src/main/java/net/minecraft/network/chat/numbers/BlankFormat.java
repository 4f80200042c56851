// Stand-in for Minecraft's BlankFormat (a score shown without its number), written for this mod (see README).
package net.minecraft.network.chat.numbers;

public final class BlankFormat implements NumberFormat {
    public static final BlankFormat INSTANCE = new BlankFormat();

    @Override
    public String toString() {
        return "blank";
    }
}
