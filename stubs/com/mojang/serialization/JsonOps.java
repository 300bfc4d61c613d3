// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps (the library can't be had here): DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * The library builds this class with a compressed flag and offers a COMPRESSED instance
     * besides INSTANCE, while this stub has only the uncompressed behaviour.
     */
    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray array = new JsonArray();
        input.forEach(array::add);
        return array;
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) return DataResult.success(array.asList().stream());
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject object = new JsonObject();
        map.forEach(p -> object.add(keyName(p.getFirst()), p.getSecond()));
        return object;
    }

    /** Entries whose value is JSON null count as absent. */
    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject object) {
            // The library keeps such entries and pairs the key with a null value, but this stub
            // drops them.
            return DataResult.success(object.entrySet().stream().filter(e -> !e.getValue().isJsonNull())
                    .map(e -> Pair.of(new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, List<Pair<JsonElement, JsonElement>> entries) {
        if (!(map instanceof JsonObject) && !map.isJsonNull()) return DataResult.error(() -> "Not a JSON object: " + map);
        for (Pair<JsonElement, JsonElement> entry : entries) {
            if (!(entry.getFirst() instanceof JsonPrimitive p) || !p.isString()) {
                return DataResult.error(() -> "Key is not a string: " + entry.getFirst());
            }
        }
        JsonObject result = new JsonObject();
        if (map instanceof JsonObject object) {
            for (Map.Entry<String, JsonElement> e : object.entrySet()) result.add(e.getKey(), e.getValue());
        }
        for (Pair<JsonElement, JsonElement> entry : entries) result.add(entry.getFirst().getAsString(), entry.getSecond());
        return DataResult.success(result);
    }

    @Override
    public JsonElement remove(JsonElement input, String key) {
        if (!(input instanceof JsonObject object)) return input;
        JsonObject result = object.deepCopy();
        result.remove(key);
        return result;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        if (input instanceof JsonObject object) {
            return outOps.createMap(object.entrySet().stream().filter(e -> !e.getValue().isJsonNull())
                    .map(e -> Pair.of(outOps.createString(e.getKey()), convertTo(outOps, e.getValue()))));
        }
        if (input instanceof JsonArray array) return outOps.createList(array.asList().stream().map(e -> convertTo(outOps, e)));
        if (input instanceof JsonPrimitive p) {
            if (p.isString()) return outOps.createString(p.getAsString());
            if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
            BigDecimal number = p.getAsBigDecimal();
            try {
                long whole = number.longValueExact();
                // The library picks the narrowest type that holds the number exactly, so 5 becomes
                // createByte and 300 becomes createShort there, while this stub gives createInt
                // for both. Likewise, the library gives createFloat for 0.5, where this stub
                // always uses createDouble.
                return whole == (int) whole ? outOps.createInt((int) whole) : outOps.createLong(whole);
            } catch (ArithmeticException notWhole) {
                return outOps.createDouble(number.doubleValue());
            }
        }
        return outOps.empty();
    }

    private static String keyName(JsonElement key) {
        if (key instanceof JsonPrimitive p) return p.getAsString();
        throw new IllegalArgumentException("Key is not a string: " + key);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
