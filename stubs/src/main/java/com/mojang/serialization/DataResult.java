// Stand-in for DataFixerUpper's DataResult, written for this mod (see README).
package com.mojang.serialization;

public record DataResult<R>(R result, String error) {
    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    /**
     * Here errors never carry a partial result, unlike DataFixerUpper.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return result;
    }
}
