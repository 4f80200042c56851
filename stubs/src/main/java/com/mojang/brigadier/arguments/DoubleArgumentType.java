// Stand-in for Brigadier's DoubleArgumentType, written for this mod (see README).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class DoubleArgumentType {
    /**
     * Brigadier also has doubleArg() and doubleArg(min), which are missing here.
     */
    public static ArgumentType<Double> doubleArg(double min, double max) {
        return ArgumentType.number("Double", Double::valueOf, min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }
}
