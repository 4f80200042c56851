// Stand-in for DataFixerUpper's DynamicOps, written for this mod (see README): names the format a
// codec reads and writes; JSON is the only one here.
package com.mojang.serialization;

/**
 * Empty here, whereas DataFixerUpper's declares the format operations.
 */
public interface DynamicOps<T> {
}
