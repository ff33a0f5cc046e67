// Stand-in for DataFixerUpper's com.mojang.serialization.RecordBuilder: collects named fields into a map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public interface RecordBuilder<T> {
    RecordBuilder<T> add(String key, T value);

    RecordBuilder<T> add(String key, DataResult<T> value);

    /** Adds the collected fields to prefix (a map, or empty), or returns the first field error. */
    DataResult<T> build(T prefix);

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<String, T> fields = new LinkedHashMap<>();
        private DataResult<T> failure;

        MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        public RecordBuilder<T> add(String key, T value) {
            fields.put(key, value);
            return this;
        }

        /**
         * Keeps only the first failure, which build returns as it is; DataFixerUpper's builders go
         * on and merge every failed field's message into one error.
         */
        public RecordBuilder<T> add(String key, DataResult<T> value) {
            if (value.isSuccess()) {
                fields.put(key, value.getOrThrow());
            } else if (failure == null) {
                failure = value;
            }
            return this;
        }

        public DataResult<T> build(T prefix) {
            if (failure != null) {
                return failure;
            }
            DataResult<Stream<Pair<T, T>>> base = prefix.equals(ops.empty()) ? DataResult.success(Stream.empty()) : ops.getMapValues(prefix);
            return base.map(entries -> {
                Map<T, T> map = new LinkedHashMap<>();
                entries.forEach(p -> map.put(p.getFirst(), p.getSecond()));
                fields.forEach((k, v) -> map.put(ops.createString(k), v));
                return ops.createMap(map);
            });
        }
    }
}
