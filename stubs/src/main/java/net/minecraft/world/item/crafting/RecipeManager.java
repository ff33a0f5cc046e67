// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: the crafting recipes of
// the loaded data packs (data/<ns>/recipe/**.json, types crafting_shaped and crafting_shapeless); a
// file that fails to load is logged and skipped.
package net.minecraft.world.item.crafting;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads every JSON file under recipe/ in the loaded packs once, at construction. It keys each
 * recipe by its path without the folder and the extension, so data/ns/recipe/a/b.json becomes
 * ns:a/b. Only shaped and shapeless crafting recipes parse; smelting, stonecutting, smithing and
 * special recipes fail and are skipped.
 */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static final String FOLDER = "recipe";

    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new TreeMap<>(
            (a, b) -> a.identifier().compareTo(b.identifier()));

    public RecipeManager(ResourceManager resourceManager, HolderLookup.Provider registries) {
        DynamicOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        for (Map.Entry<Identifier, Resource> file : resourceManager.listResources(FOLDER, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            try (Reader reader = file.getValue().openAsReader()) {
                ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
                recipes.put(key, new RecipeHolder<>(key, parse(JsonParser.parseReader(reader).getAsJsonObject(), ops)));
            } catch (Exception exception) {
                LOGGER.error("Couldn't parse recipe {}: {}", id, exception.toString());
            }
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }

    private static Recipe<?> parse(JsonObject json, DynamicOps<JsonElement> ops) {
        String type = Identifier.parse(json.get("type").getAsString()).toString();
        ItemStack result = ItemStack.CODEC.parse(ops, json.get("result")).getOrThrow(IllegalArgumentException::new);
        switch (type) {
            case "minecraft:crafting_shaped": {
                List<String> rows = new ArrayList<>();
                json.getAsJsonArray("pattern").forEach(row -> rows.add(row.getAsString()));
                int width = rows.isEmpty() ? 0 : rows.getFirst().length();
                // A pattern needs one to three rows of the same width, one to three characters
                // each. For example, ["##", "#"] fails because its widths differ.
                if (width == 0 || width > 3 || rows.size() > 3 || rows.stream().anyMatch(row -> row.length() != width))
                    throw new IllegalArgumentException("Invalid pattern " + rows);
                Map<Character, Ingredient> key = new HashMap<>();
                for (Map.Entry<String, JsonElement> symbol : json.getAsJsonObject("key").entrySet()) {
                    if (symbol.getKey().length() != 1 || symbol.getKey().equals(" "))
                        throw new IllegalArgumentException("Invalid key entry '" + symbol.getKey() + "'");
                    key.put(symbol.getKey().charAt(0), ingredient(symbol.getValue(), ops));
                }
                List<Optional<Ingredient>> cells = new ArrayList<>();
                Set<Character> used = new HashSet<>();
                for (String row : rows)
                    for (char symbol : row.toCharArray()) {
                        if (symbol != ' ' && !key.containsKey(symbol))
                            throw new IllegalArgumentException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                        used.add(symbol);
                        cells.add(Optional.ofNullable(key.get(symbol)));
                    }
                if (!used.containsAll(key.keySet()))
                    throw new IllegalArgumentException("Key defines symbols that aren't used in pattern");
                // Spaces around the pattern are kept here. The game trims empty edge rows and
                // columns, so [" # ", " # "] stays 3 wide here instead of becoming 1 wide.
                return new ShapedRecipe(width, rows.size(), List.copyOf(cells), result);
            }
            case "minecraft:crafting_shapeless": {
                List<Ingredient> ingredients = new ArrayList<>();
                json.getAsJsonArray("ingredients").forEach(element -> ingredients.add(ingredient(element, ops)));
                if (ingredients.isEmpty() || ingredients.size() > 9)
                    throw new IllegalArgumentException("A shapeless recipe needs 1 to 9 ingredients, not " + ingredients.size());
                return new ShapelessRecipe(result, List.copyOf(ingredients));
            }
            default:
                throw new IllegalArgumentException("Unsupported recipe type " + type);
        }
    }

    private static Ingredient ingredient(JsonElement json, DynamicOps<JsonElement> ops) {
        return Ingredient.CODEC.parse(ops, json).getOrThrow(IllegalArgumentException::new);
    }
}
