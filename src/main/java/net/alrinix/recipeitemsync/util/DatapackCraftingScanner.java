/*
 * Finds crafting recipe JSON files under the "recipe" and "recipes" resource folders that the
 * server's recipe manager has no entry for, and turns the shaped and shapeless ones into
 * DatapackRecipePayload objects. collect walks both folders and hands each file to parseRecipe,
 * which drops known ids and unsupported types. It then dispatches to parseShaped or
 * parseShapeless, which decode ingredients and results with the game's codecs against the server's
 * registries. A file that fails anywhere is skipped instead of aborting the scan.
 */
package net.alrinix.recipeitemsync.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.network.DatapackRecipePayload;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class DatapackCraftingScanner {
	/**
	 * "recipe" is scanned first, so when both folders hold the same recipe id, the copy from
	 * "recipe" is the one kept.
	 */
	private static final List<String> RECIPE_ROOTS = List.of("recipe", "recipes");
	private static final int CRAFTING_GRID_SIZE = 9;

	private DatapackCraftingScanner() {
	}

	/**
	 * Returns an empty list for a null server; otherwise an immutable list in folder order, then
	 * in the order the resource map yields its entries.
	 */
	public static List<DatapackRecipePayload> collect(MinecraftServer server) {
		if (server == null) {
			return List.of();
		}

		ResourceManager resourceManager = server.getResourceManager();
		HolderLookup.Provider registries = server.registryAccess();
		Map<Identifier, DatapackRecipePayload> results = new LinkedHashMap<>();

		for (String root : RECIPE_ROOTS) {
			var resources = resourceManager.listResources(root, location -> location.getPath().endsWith(".json"));
			for (var entry : resources.entrySet()) {
				DatapackRecipePayload recipe = parseRecipe(server, registries, root, entry.getKey(), entry.getValue());
				if (recipe != null) {
					// putIfAbsent keeps the first payload seen for an id, so a later duplicate
					// from "recipes" cannot replace it.
					results.putIfAbsent(recipe.recipeId(), recipe);
				}
			}
		}

		return List.copyOf(results.values());
	}

	private static DatapackRecipePayload parseRecipe(
		MinecraftServer server,
		HolderLookup.Provider registries,
		String root,
		Identifier fileLocation,
		Resource resource
	) {
		// For example, root "recipe" and file "mymod:recipe/tools/axe.json" give the id
		// "mymod:tools/axe".
		Identifier recipeId = toRecipeId(root, fileLocation);
		// Only recipes the recipe manager did not load are of interest here
		if (recipeId == null || server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, recipeId)).isPresent()) {
			return null;
		}

		try (Reader reader = resource.openAsReader()) {
			JsonElement parsed = JsonParser.parseReader(reader);
			if (!parsed.isJsonObject()) {
				return null;
			}

			JsonObject recipeJson = parsed.getAsJsonObject();
			String type = getString(recipeJson, "type");
			if (type == null) {
				return null;
			}

			return switch (type) {
				case "minecraft:crafting_shaped" -> parseShaped(registries, recipeId, recipeJson);
				case "minecraft:crafting_shapeless" -> parseShapeless(registries, recipeId, recipeJson);
				default -> null;
			};
		} catch (Exception exception) {
			if (RecipeItemSync.LOGGER.isDebugEnabled()) {
				RecipeItemSync.LOGGER.debug("Skipping unsupported datapack recipe {} from {}", recipeId, fileLocation, exception);
			}
			return null;
		}
	}

	private static DatapackRecipePayload parseShaped(HolderLookup.Provider registries, Identifier recipeId, JsonObject root) {
		JsonArray pattern = root.getAsJsonArray("pattern");
		JsonObject keyObject = root.getAsJsonObject("key");
		JsonElement resultElement = root.get("result");
		if (pattern == null || pattern.isEmpty() || keyObject == null || resultElement == null) {
			return null;
		}

		ItemStack output = parseResult(registries, resultElement);
		if (output.isEmpty()) {
			return null;
		}

		List<String> rows = new ArrayList<>();
		int width = 0;
		for (JsonElement rowElement : pattern) {
			if (!rowElement.isJsonPrimitive()) {
				return null;
			}
			String row = rowElement.getAsString();
			rows.add(row);
			// Width is the longest row; the grid loop below pads shorter rows with empty cells.
			width = Math.max(width, row.length());
		}
		int height = rows.size();
		// Patterns wider or taller than three cells cannot fit the crafting grid and are rejected.
		if (width < 1 || width > 3 || height < 1 || height > 3) {
			return null;
		}

		Map<Character, Ingredient> keyMappings = new HashMap<>();
		for (var entry : keyObject.entrySet()) {
			// Multi-character keys are skipped, but one single-character key whose ingredient
			// fails to parse rejects the whole recipe.
			if (entry.getKey().length() != 1) {
				continue;
			}

			Ingredient ingredient = parseIngredient(registries, entry.getValue());
			if (ingredient == null) {
				return null;
			}

			keyMappings.put(entry.getKey().charAt(0), ingredient);
		}

		// Each grid cell maps to an index into inputs, or -1 when empty
		List<Ingredient> inputs = new ArrayList<>();
		List<Integer> inputSlots = new ArrayList<>();
		// Example: pattern ["A ", "AB"] gives width 2, height 2, inputSlots [0, -1, 1, 2] and
		// inputs [A, A, B]. A repeated symbol gets its own entry in inputs for each cell.
		for (int row = 0; row < height; row++) {
			String rowString = rows.get(row);
			for (int column = 0; column < width; column++) {
				if (column >= rowString.length()) {
					inputSlots.add(-1);
					continue;
				}

				char symbol = rowString.charAt(column);
				// A space is always an empty cell, even if the key object maps ' '.
				if (symbol == ' ') {
					inputSlots.add(-1);
					continue;
				}

				Ingredient ingredient = keyMappings.get(symbol);
				if (ingredient == null) {
					return null;
				}

				inputSlots.add(inputs.size());
				inputs.add(ingredient);
			}
		}

		// false marks the recipe as shaped; width and height let a reader rebuild the grid from
		// inputSlots in row order.
		return new DatapackRecipePayload(recipeId, List.copyOf(inputs), List.copyOf(inputSlots), output.copy(), false, width, height);
	}

	private static DatapackRecipePayload parseShapeless(HolderLookup.Provider registries, Identifier recipeId, JsonObject root) {
		JsonArray ingredients = root.getAsJsonArray("ingredients");
		JsonElement resultElement = root.get("result");
		if (ingredients == null || ingredients.isEmpty() || resultElement == null) {
			return null;
		}

		ItemStack output = parseResult(registries, resultElement);
		if (output.isEmpty()) {
			return null;
		}

		List<Ingredient> inputs = new ArrayList<>();
		for (JsonElement ingredientElement : ingredients) {
			Ingredient ingredient = parseIngredient(registries, ingredientElement);
			if (ingredient == null) {
				return null;
			}
			inputs.add(ingredient);
		}

		// More than nine ingredients cannot fit a 3x3 grid.
		if (inputs.size() > CRAFTING_GRID_SIZE) {
			return null;
		}

		// Shapeless recipes carry no slot layout, so this constructor omits it and passes true
		// with zero dimensions.
		return new DatapackRecipePayload(recipeId, List.copyOf(inputs), output.copy(), true, 0, 0);
	}

	private static Ingredient parseIngredient(HolderLookup.Provider registries, JsonElement element) {
		// The registry-aware context lets item and tag references resolve; any decode error turns
		// into null, which callers treat as rejection.
		return Ingredient.CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), element)
			.result()
			.orElse(null);
	}

	private static ItemStack parseResult(HolderLookup.Provider registries, JsonElement element) {
		JsonElement normalized = normalizeResult(element);
		// A parse error and an explicitly empty stack both come back as ItemStack.EMPTY, and
		// callers reject either.
		return ItemStack.OPTIONAL_CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), normalized)
			.result()
			.orElse(ItemStack.EMPTY);
	}

	// Accepts results that use "item" instead of "id"
	private static JsonElement normalizeResult(JsonElement element) {
		if (!element.isJsonObject()) {
			return element;
		}

		JsonObject object = element.getAsJsonObject();
		// An existing "id" wins over "item". Example: {"item":"minecraft:stick","count":4} gains
		// "id":"minecraft:stick" while keeping "item".
		if (object.has("id") || !object.has("item")) {
			return object;
		}

		// Working on a deep copy leaves the caller's JSON tree unchanged.
		JsonObject normalized = object.deepCopy();
		normalized.add("id", normalized.get("item"));
		return normalized;
	}

	private static String getString(JsonObject root, String key) {
		JsonElement element = root.get(key);
		// A missing key, or an array or object value, yields null.
		return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
	}

	private static Identifier toRecipeId(String root, Identifier fileLocation) {
		String path = fileLocation.getPath();
		String prefix = root + "/";
		if (!path.startsWith(prefix) || !path.endsWith(".json")) {
			return null;
		}

		// Strips the folder prefix and the ".json" suffix, so "recipes/a/b.json" under root
		// "recipes" becomes the path "a/b".
		String trimmedPath = path.substring(prefix.length(), path.length() - ".json".length());
		return Identifier.fromNamespaceAndPath(fileLocation.getNamespace(), trimmedPath);
	}
}
