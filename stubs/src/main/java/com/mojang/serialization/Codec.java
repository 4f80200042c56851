// Stand-in for DataFixerUpper's Codec, written for this mod (see README).
package com.mojang.serialization;

/**
 * Only parse and encodeStart exist here.
 */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);
}
