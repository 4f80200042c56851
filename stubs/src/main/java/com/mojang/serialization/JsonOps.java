// Stand-in for DataFixerUpper's JsonOps, written for this mod (see README).
package com.mojang.serialization;

import com.google.gson.JsonElement;

/**
 * Only a marker here, whereas DataFixerUpper's JsonOps converts JSON.
 */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();
}
