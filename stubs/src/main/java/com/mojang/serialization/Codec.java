// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: an encoder and decoder pair, with the usual combinators.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Unlike DFU's Codec, this stub has no dispatch, orElse, intRange or lifecycle methods.
 */
public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Boolean> BOOL = primitive((ops, in) -> ops.getBooleanValue(in), DynamicOps::createBoolean);
    /**
     * Rejects 1.5 as not an int, where DFU's INT takes Number.intValue and turns 1.5 into 1.
     */
    Codec<Integer> INT = primitive((ops, in) -> ops.getNumberValue(in).flatMap(n -> exact(n, "an int", BigDecimal::intValueExact)), DynamicOps::createInt);
    /**
     * Likewise 1.5 is not a long here; DFU's LONG truncates it with Number.longValue.
     */
    Codec<Long> LONG = primitive((ops, in) -> ops.getNumberValue(in).flatMap(n -> exact(n, "a long", BigDecimal::longValueExact)), DynamicOps::createLong);
    Codec<Float> FLOAT = primitive((ops, in) -> ops.getNumberValue(in).map(Number::floatValue), DynamicOps::createFloat);
    Codec<Double> DOUBLE = primitive((ops, in) -> ops.getNumberValue(in).map(Number::doubleValue), DynamicOps::createDouble);
    Codec<String> STRING = primitive((ops, in) -> ops.getStringValue(in), DynamicOps::createString);

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }
        };
    }

    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                return all(input, a -> element.encodeStart(ops, a)).flatMap(out -> onto(ops, prefix, ops.createList(out.stream())));
            }

            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).map(Stream::toList)
                    .flatMap(items -> all(IntStream.range(0, items.size()).boxed().toList(), i -> element.parse(ops, items.get(i)).mapError(m -> "Element " + i + ": " + m)))
                    .map(out -> Pair.of(List.copyOf(out), ops.empty()));
            }
        };
    }

    /** A map value with any keys; keys are decoded by keyCodec from the key form (strings in JSON). */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                return all(new ArrayList<>(input.entrySet()), e -> keyCodec.encodeStart(ops, e.getKey())
                    .flatMap(k -> valueCodec.encodeStart(ops, e.getValue()).map(v -> Pair.of(k, v)).mapError(m -> e.getKey() + ": " + m)))
                    .flatMap(pairs -> onto(ops, prefix, ops.createMap(toMap(pairs))));
            }

            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(s -> all(s.toList(), p -> keyCodec.parse(ops, p.getFirst())
                    .flatMap(k -> valueCodec.parse(ops, p.getSecond()).map(v -> Pair.of(k, v)).mapError(m -> k + ": " + m))))
                    .map(pairs -> Pair.of(Collections.unmodifiableMap(toMap(pairs)), ops.empty()));
            }
        };
    }

    /** Decodes with first, or else with second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }

            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                return firstOf(first.decode(ops, input).map(p -> Pair.of(Either.<F, S>left(p.getFirst()), p.getSecond())),
                    () -> second.decode(ops, input).map(p -> Pair.of(Either.<F, S>right(p.getFirst()), p.getSecond())));
            }
        };
    }

    /** Encodes with primary; decodes with primary, or else with alternative. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return primary.encode(input, ops, prefix);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return firstOf(primary.decode(ops, input), () -> alternative.decode(ops, input).map(p -> Pair.of(p.getFirst(), p.getSecond())));
            }
        };
    }

    /** Gets the codec from the supplier on first use, for codecs that refer to themselves. */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) {
                    codec = supplier.get();
                }
                return codec;
            }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default MapCodec<A> fieldOf(String name) {
        return field(name, true).xmap(Optional::get, Optional::of);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return field(name, false);
    }

    /** Absent gives defaultValue (which is also left out when encoding); a present but bad value is an error. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return field(name, false).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.<S, T>of(s, p.getSecond())));
            }
        };
    }

    /** Checks values both when decoding and when encoding. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    private MapCodec<Optional<A>> field(String name, boolean required) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return required ? DataResult.error(() -> "No key " + name + " in " + input) : DataResult.success(Optional.empty());
                }
                return self.parse(ops, value).map(Optional::of).mapError(m -> name + ": " + m);
            }

            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isEmpty() ? prefix : prefix.add(name, self.encodeStart(ops, input.get()).mapError(m -> name + ": " + m));
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, Object, DataResult<A>> read, BiFunction<DynamicOps<Object>, A, Object> write) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return onto(ops, prefix, (T) write.apply((DynamicOps<Object>) ops, input));
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input).map(a -> Pair.of(a, ops.empty()));
            }
        };
    }

    /** The number as the given type, if that type holds it exactly. */
    private static <N> DataResult<N> exact(Number number, String type, Function<BigDecimal, N> convert) {
        try {
            return DataResult.success(convert.apply(new BigDecimal(number.toString())));
        } catch (ArithmeticException | NumberFormatException e) {
            return DataResult.error(() -> "Not " + type + ": " + number);
        }
    }

    /** A whole value can only be written where nothing was written yet. */
    private static <T> DataResult<T> onto(DynamicOps<T> ops, T prefix, T value) {
        // DFU's list and map codecs add onto an existing list or map prefix; here any non-empty
        // prefix is an error.
        return prefix.equals(ops.empty()) ? DataResult.success(value) : DataResult.error(() -> "Cannot write " + value + " onto " + prefix);
    }

    private static <E, R> DataResult<List<R>> all(List<E> items, Function<E, DataResult<R>> function) {
        DataResult<List<R>> result = DataResult.success(new ArrayList<>());
        for (E item : items) {
            result = result.flatMap(list -> function.apply(item).map(r -> {
                list.add(r);
                return list;
            }));
        }
        return result;
    }

    private static <X> DataResult<X> firstOf(DataResult<X> first, Supplier<DataResult<X>> second) {
        if (first.isSuccess()) {
            return first;
        }
        DataResult<X> other = second.get();
        // When both fail, DFU's either returns a partial result from either side if there is one;
        // this always builds a combined error.
        return other.isSuccess() ? other : DataResult.error(() -> "No alternative matched: " + first.error().get().message() + "; " + other.error().get().message());
    }

    private static <K, V> Map<K, V> toMap(List<Pair<K, V>> pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        pairs.forEach(p -> map.put(p.getFirst(), p.getSecond()));
        return map;
    }
}
