// Stand-in for Brigadier's ArgumentType, written for this mod (see README).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

@FunctionalInterface
public interface ArgumentType<T> {
    /** Reads one space-separated token. */
    T parse(String token) throws CommandSyntaxException;

    /** A number argument: the token must parse and lie within min..max. */
    static <N extends Comparable<N>> ArgumentType<N> number(String kind, Function<String, N> parser, N min, N max) {
        return token -> {
            N value;
            try {
                value = parser.apply(token);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Invalid " + kind.toLowerCase() + " '" + token + "'");
            }
            if (value.compareTo(min) < 0)
                throw new CommandSyntaxException(kind + " must not be less than " + min + ", found " + value);
            if (value.compareTo(max) > 0)
                throw new CommandSyntaxException(kind + " must not be more than " + max + ", found " + value);
            return value;
        };
    }
}
