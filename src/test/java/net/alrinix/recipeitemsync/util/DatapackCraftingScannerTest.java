/*
 * Starts a server over a data pack written by TestWorld.write and checks that
 * DatapackCraftingScanner.collect reports just the crafting recipes the recipe manager rejected
 * but the scanner can still read. The pack holds a normally loaded recipe, a shaped recipe with a
 * short row and an "item" result, a pattern using an undefined key, and shapeless recipes with
 * nine and ten ingredients. Only the short-row and nine-ingredient recipes come back, and the test
 * checks their grid size, slot layout, ingredients and output.
 */
package net.alrinix.recipeitemsync.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.TestWorld;
import net.alrinix.recipeitemsync.network.DatapackRecipePayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

class DatapackCraftingScannerTest {
    /**
     * This shared tail closes each JSON body with a diamond result in the id form.
     */
    private static final String RESULT = "\"result\": {\"id\": \"minecraft:diamond\"}}";

    @Test
    void scansOnlyValidRecipesTheRecipeManagerSkipped(@TempDir Path dir) {
        // These are nine stick entries separated by commas; appending one more gives ten.
        String nine = "\"minecraft:stick\",".repeat(8) + "\"minecraft:stick\"";
        MinecraftServer server = new MinecraftServer(TestWorld.write(dir, Map.of(
                // Loaded by the recipe manager: not the scanner's to report.
                "recipe/loaded.json", "{\"type\": \"minecraft:crafting_shaped\", \"pattern\": [\"A\"], \"key\": {\"A\": \"minecraft:stick\"}, " + RESULT,
                // Rejected by the recipe manager (short row, "item" result), read by the scanner.
                "recipe/grid.json", """
                        {"type": "minecraft:crafting_shaped", "pattern": ["A B", "A"], "key": {"A": "minecraft:emerald", "B": "minecraft:stick"},
                         "result": {"item": "minecraft:diamond", "count": 2}}""",
                "recipes/missing_key.json", "{\"type\": \"minecraft:crafting_shaped\", \"pattern\": [\"AX\"], \"key\": {\"A\": \"minecraft:stick\"}, " + RESULT,
                "recipes/nine.json", "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": [" + nine + "], " + RESULT,
                "recipes/ten.json", "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": [" + nine + ", \"minecraft:stick\"], " + RESULT)), false);
        server.start();

        Map<String, DatapackRecipePayload> recipes = DatapackCraftingScanner.collect(server).stream()
                .collect(Collectors.toMap(recipe -> recipe.recipeId().toString(), Function.identity()));

        assertEquals(List.of("test:grid", "test:nine"), recipes.keySet().stream().sorted().toList());
        DatapackRecipePayload grid = recipes.get("test:grid");
        // The pattern "A B" makes the grid 3 wide and the two rows make it 2 high; the short row
        // "A" is padded to width 3.
        assertEquals(List.of(3, 2), List.of(grid.width(), grid.height()));
        // Cells are read row by row, and each occupied cell gets the next ingredient index: A=0,
        // blank=-1, B=1, then A=2 followed by two padded blanks. Emerald therefore appears twice
        // in the inputs.
        assertEquals(List.of(0, -1, 1, 2, -1, -1), grid.inputSlots());
        Ingredient emerald = Ingredient.of(Items.EMERALD);
        assertEquals(List.of(emerald, Ingredient.of(Items.STICK), emerald), grid.inputs());
        assertEquals(Items.DIAMOND, grid.output().getItem());
        assertEquals(2, grid.output().getCount());
        assertEquals(9, recipes.get("test:nine").inputs().size());
    }
}
