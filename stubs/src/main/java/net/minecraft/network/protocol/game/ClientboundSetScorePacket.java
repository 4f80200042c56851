// Stand-in for Minecraft's ClientboundSetScorePacket, written for this mod (see README).
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.protocol.Packet;

/**
 * Printed in words; no display shows owner, no format shows default.
 */
public record ClientboundSetScorePacket(String owner, String objectiveName, int score, Optional<Component> display,
                                        Optional<NumberFormat> numberFormat) implements Packet {
    @Override
    public String toString() {
        return "score " + owner + " in " + objectiveName + " = " + score + ", shown as \""
                + display.map(Component::getString).orElse(owner) + "\", number "
                + numberFormat.map(Object::toString).orElse("default");
    }
}
