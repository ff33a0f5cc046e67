// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient: the set of items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Holds a fixed, de-duplicated list of items and matches a stack by its item alone. Only the
 * planks and logs tags are known, and their members are fixed here. The game instead resolves item
 * tags from the loaded data.
 */
public final class Ingredient implements Predicate<ItemStack> {
    /** The item tags the stand-in knows. */
    private static final Map<String, List<Item>> ITEM_TAGS = Map.of(
            "minecraft:planks", List.of(Items.OAK_PLANKS, Items.SPRUCE_PLANKS, Items.BIRCH_PLANKS),
            "minecraft:logs", List.of(Items.OAK_LOG));
    public static final Codec<Ingredient> CODEC = ExtraCodecs.JSON.comapFlatMap(Ingredient::fromJson, Ingredient::toJson);
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buffer, ingredient) -> {
                buffer.writeVarInt(ingredient.items.size());
                ingredient.items.forEach(item -> buffer.writeIdentifier(BuiltInRegistries.ITEM.getKey(item)));
            },
            buffer -> {
                int size = buffer.readVarInt();
                List<Item> items = new ArrayList<>();
                for (int index = 0; index < size; index++)
                    items.add(BuiltInRegistries.ITEM.getValue(buffer.readIdentifier()));
                return new Ingredient(items);
            });

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items));
    }

    public static Ingredient of(Stream<? extends ItemLike> items) {
        return new Ingredient(items.map(ItemLike::asItem).distinct().toList());
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Stream<Holder<Item>> items() {
        return items.stream().map(Item::builtInRegistryHolder);
    }

    public List<ItemStack> displayStacks() {
        return items.stream().map(ItemStack::new).toList();
    }

    @Override
    public boolean test(ItemStack stack) {
        return items.contains(stack.getItem());
    }

    private static DataResult<Ingredient> fromJson(JsonElement json) {
        List<Item> items = new ArrayList<>();
        for (JsonElement entry : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            if (!entry.isJsonPrimitive())
                return DataResult.error(() -> "Not an item or tag: " + entry);
            String text = entry.getAsString();
            if (text.startsWith("#")) {
                Identifier tag = Identifier.tryParse(text.substring(1));
                // Only the two tags listed above resolve. Any other tag fails with "Missing tag",
                // even one that a data pack defines.
                List<Item> tagged = tag == null ? null : ITEM_TAGS.get(tag.toString());
                if (tagged == null)
                    return DataResult.error(() -> "Missing tag: " + text);
                items.addAll(tagged);
                continue;
            }
            Identifier id = Identifier.tryParse(text);
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || BuiltInRegistries.ITEM.getValue(id) == Items.AIR)
                return DataResult.error(() -> "Unknown item: " + text);
            items.add(BuiltInRegistries.ITEM.getValue(id));
        }
        if (items.isEmpty())
            return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
        return DataResult.success(new Ingredient(items.stream().distinct().toList()));
    }

    /**
     * Always writes item ids. An ingredient read from "#minecraft:planks" therefore comes back as
     * a list of three items, not as the tag, which the game would keep.
     */
    private static JsonElement toJson(Ingredient ingredient) {
        if (ingredient.items.size() == 1)
            return new JsonPrimitive(ingredient.items.getFirst().toString());
        JsonArray array = new JsonArray();
        ingredient.items.forEach(item -> array.add(item.toString()));
        return array;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && ingredient.items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + items;
    }
}
