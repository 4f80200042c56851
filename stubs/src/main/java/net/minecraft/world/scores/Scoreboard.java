// Stand-in for Minecraft's Scoreboard, written for this mod (see README); the mod only builds objectives on one.
package net.minecraft.world.scores;

/**
 * It is empty here, while Minecraft's Scoreboard tracks objectives, scores and display slots.
 */
public class Scoreboard {
}
