// Stand-in for DataFixerUpper's DynamicOps: the few value shapes GlobalPos.CODEC writes and reads.
package com.mojang.serialization;

import java.util.stream.IntStream;

public interface DynamicOps<T> {
    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createIntList(IntStream values);

    DataResult<IntStream> getIntStream(T input);

    T emptyMap();

    T set(T map, String key, T value);

    DataResult<T> get(T map, String key);
}
