// Stand-in for Brigadier's IntegerArgumentType, written for this mod (see README).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class IntegerArgumentType {
    /**
     * Brigadier also has integer() and integer(min), which are missing here.
     */
    public static ArgumentType<Integer> integer(int min, int max) {
        return ArgumentType.number("Integer", Integer::valueOf, min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
