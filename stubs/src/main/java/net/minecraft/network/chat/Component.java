// Stand-in for Minecraft's text Component, written for this mod (see README).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public record Component(String text, ChatFormatting color, List<Component> siblings) {
    public static Component literal(String text) {
        return new Component(text, null, List.of());
    }

    public static Component empty() {
        return literal("");
    }

    public Component withStyle(ChatFormatting color) {
        return new Component(text, color, siblings);
    }

    /**
     * Returns a copy and leaves this one unchanged, while the game's append changes the component
     * it is called on.
     */
    public Component append(Component sibling) {
        List<Component> all = new ArrayList<>(siblings);
        all.add(sibling);
        return new Component(text, color, List.copyOf(all));
    }

    /** The plain text, siblings included. */
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }
}
