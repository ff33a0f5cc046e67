// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: a keyed tree of strings, numbers, booleans, lists and compounds.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class CompoundTag {
    private final Map<String, Object> values = new TreeMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String text ? Optional.of(text) : Optional.empty();
    }

    /**
     * Only a value stored by putInt yields a result; a double or a boolean gives empty, unlike
     * Minecraft, which stores booleans as byte tags and converts any numeric tag to an int.
     */
    public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof Integer value ? Optional.of(value) : Optional.empty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public CompoundTag copy() {
        return fromJson(toJson());
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        values.forEach((key, value) -> object.add(key, toJson(value)));
        return object;
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof CompoundTag tag)
            return tag.toJson();
        if (value instanceof List<?> list) {
            JsonArray array = new JsonArray();
            list.forEach(element -> array.add(toJson(element)));
            return array;
        }
        if (value instanceof Boolean flag)
            return new JsonPrimitive(flag);
        if (value instanceof Number number)
            return new JsonPrimitive(number);
        return new JsonPrimitive((String) value);
    }

    public static CompoundTag fromJson(JsonObject object) {
        CompoundTag tag = new CompoundTag();
        object.entrySet().forEach(entry -> tag.values.put(entry.getKey(), fromJson(entry.getValue())));
        return tag;
    }

    private static Object fromJson(JsonElement element) {
        if (element.isJsonObject())
            return fromJson(element.getAsJsonObject());
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(child -> list.add(fromJson(child)));
            return List.copyOf(list);
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.contains(".") || text.contains("e") || text.contains("E"))
                return primitive.getAsDouble();
            long value = primitive.getAsLong();
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return primitive.getAsString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        values.forEach((key, value) -> {
            if (builder.length() > 1)
                builder.append(',');
            builder.append(key.matches("[A-Za-z0-9._+-]+") ? key : '"' + key + '"').append(':').append(snbt(value));
        });
        return builder.append('}').toString();
    }

    private static String snbt(Object value) {
        if (value instanceof String text)
            return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        if (value instanceof Boolean flag)
            return flag ? "1b" : "0b";
        if (value instanceof Double number)
            return number + "d";
        if (value instanceof Long number)
            return number + "L";
        if (value instanceof List<?> list)
            return list.stream().map(CompoundTag::snbt).toList().toString().replace(", ", ",");
        return String.valueOf(value);
    }
}
