// Stand-in for Minecraft's ObjectiveCriteria, written for this mod (see README).
package net.minecraft.world.scores.criteria;

public final class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

    public enum RenderType {
        /**
         * Minecraft also has HEARTS here.
         */
        INTEGER
    }
}
