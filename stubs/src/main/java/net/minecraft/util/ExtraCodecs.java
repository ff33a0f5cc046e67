// Stand-in for Minecraft's net.minecraft.util.ExtraCodecs: extra codecs (raw JSON).
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.datafixers.util.Pair;

public final class ExtraCodecs {
    public static final Codec<JsonElement> JSON = new Codec<>() {
        @Override
        public <T> DataResult<Pair<JsonElement, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(ops.convertTo(JsonOps.INSTANCE, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(JsonElement input, DynamicOps<T> ops, T prefix) {
            // The prefix is ignored here, while the game's converter codec fails when the prefix
            // is not the ops' empty value.
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, input));
        }
    };

    private ExtraCodecs() {
    }
}
