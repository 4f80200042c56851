// Stand-in for Brigadier's LongArgumentType, written for this mod (see README).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class LongArgumentType {
    /**
     * Brigadier also has longArg() and longArg(min, max).
     */
    public static ArgumentType<Long> longArg(long min) {
        return ArgumentType.number("Long", Long::valueOf, min, Long.MAX_VALUE);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }
}
