// Stand-in for Minecraft's net.minecraft.network.chat.Component: literal and translatable text with styles.
package net.minecraft.network.chat;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.ChatFormatting;
import net.minecraft.util.ExtraCodecs;

public interface Component {
    Codec<Component> CODEC = ExtraCodecs.JSON.comapFlatMap(Component::fromJson, Component::toJson);

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    private static DataResult<Component> fromJson(JsonElement json) {
        try {
            return DataResult.success(parse(json));
        } catch (RuntimeException exception) {
            return DataResult.error(() -> "Not a text component: " + json + " (" + exception.getMessage() + ")");
        }
    }

    private static MutableComponent parse(JsonElement json) {
        if (json.isJsonPrimitive())
            return literal(json.getAsString());
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            MutableComponent first = parse(array.get(0));
            for (int index = 1; index < array.size(); index++)
                first.append(parse(array.get(index)));
            return first;
        }
        JsonObject object = json.getAsJsonObject();
        MutableComponent component;
        if (object.has("text")) {
            component = literal(object.get("text").getAsString());
        } else if (object.has("translate")) {
            Object[] args = object.has("with")
                    ? object.getAsJsonArray("with").asList().stream().map(Component::parse).toArray() : new Object[0];
            component = new MutableComponent(null, object.get("translate").getAsString(),
                    object.has("fallback") ? object.get("fallback").getAsString() : null, args);
        } else {
            // Only text and translate objects parse here, unlike Minecraft, which also reads
            // keybind, score, selector and nbt components.
            throw new IllegalArgumentException("no text or translate");
        }
        ChatFormatting color = object.has("color") ? ChatFormatting.getByName(object.get("color").getAsString()) : null;
        // Only named colours are accepted, so a hex colour such as "#FF0000" fails here, unlike
        // Minecraft, which allows any RGB colour.
        if (object.has("color") && (color == null || !color.isColor()))
            throw new IllegalArgumentException("unknown color " + object.get("color"));
        // Font, insertion, click and hover keys are dropped without error here, unlike Minecraft,
        // which reads them into the style.
        component.withStyle(new Style(color, bool(object, "bold"), bool(object, "italic"), bool(object, "underlined"),
                bool(object, "strikethrough"), bool(object, "obfuscated")));
        if (object.has("extra"))
            object.getAsJsonArray("extra").forEach(extra -> component.append(parse(extra)));
        return component;
    }

    private static Boolean bool(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsBoolean() : null;
    }

    private static JsonElement toJson(Component component) {
        MutableComponent text = (MutableComponent) component;
        JsonObject object = new JsonObject();
        if (text.key() == null) {
            object.addProperty("text", text.literalText());
        } else {
            object.addProperty("translate", text.key());
            if (text.fallback() != null)
                object.addProperty("fallback", text.fallback());
            if (text.args().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : text.args())
                    with.add(arg instanceof Component argument ? toJson(argument) : new JsonPrimitive(String.valueOf(arg)));
                object.add("with", with);
            }
        }
        Style style = text.getStyle();
        if (style.color() != null)
            object.addProperty("color", style.color().getName());
        putBool(object, "bold", style.bold());
        putBool(object, "italic", style.italic());
        putBool(object, "underlined", style.underlined());
        putBool(object, "strikethrough", style.strikethrough());
        putBool(object, "obfuscated", style.obfuscated());
        if (!text.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            text.getSiblings().forEach(sibling -> extra.add(toJson(sibling)));
            object.add("extra", extra);
        }
        return object;
    }

    private static void putBool(JsonObject object, String key, Boolean value) {
        if (value != null)
            object.addProperty(key, value);
    }

    static String toJsonString(Component component) {
        return toJson(component).toString();
    }

    static Component fromJsonString(String json) {
        return CODEC.parse(JsonOps.INSTANCE, com.google.gson.JsonParser.parseString(json)).getOrThrow();
    }
}
