// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: how to build and read one serialized format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    T createString(String value);
    T createNumeric(Number value);
    T createBoolean(boolean value);
    T createList(Stream<T> values);
    T createMap(Map<T, T> entries);
    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }

    /** A map view keyed by string keys; a key holding the empty value counts as absent. */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(stream -> {
            List<Pair<T, T>> entries = stream.toList();
            Map<String, T> byKey = new LinkedHashMap<>();
            entries.forEach(p -> getStringValue(p.getFirst()).result().ifPresent(k -> byKey.put(k, p.getSecond())));
            return new MapLike<T>() {
                public T get(String key) {
                    T value = byKey.get(key);
                    return value == null || value.equals(empty()) ? null : value;
                }

                public Stream<Pair<T, T>> entries() {
                    return entries.stream();
                }

                public String toString() {
                    return "MapLike" + byKey;
                }
            };
        });
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    /** Deep copy of input into another format. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // In the library, convertTo is abstract and each ops class writes its own. Here every ops
        // shares one walk that tries map, list, string, boolean, then number, and gives
        // outOps.empty() when nothing matches.
        if (input == null || input.equals(empty())) {
            return outOps.empty();
        }
        Optional<Stream<Pair<T, T>>> map = getMapValues(input).result();
        if (map.isPresent()) {
            Map<U, U> out = new LinkedHashMap<>();
            map.get().forEach(p -> out.put(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond())));
            return outOps.createMap(out);
        }
        Optional<Stream<T>> list = getStream(input).result();
        if (list.isPresent()) {
            return outOps.createList(list.get().map(e -> convertTo(outOps, e)));
        }
        Optional<String> string = getStringValue(input).result();
        if (string.isPresent()) {
            return outOps.createString(string.get());
        }
        Optional<Boolean> bool = getBooleanValue(input).result();
        if (bool.isPresent()) {
            return outOps.createBoolean(bool.get());
        }
        return getNumberValue(input).result().map(outOps::createNumeric).orElseGet(outOps::empty);
    }
}
