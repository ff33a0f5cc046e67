/*
 * Builds a temporary datapack whose trigger function calls four target functions under item-entity
 * conditions, and checks that DatapackFunctionRecipeScanner.collect keeps only the consistent
 * mapping and reports the other three in diagnostics. Each target spawns loot from test:coin.
 * Function resources are listed through the test ResourceManager and re-keyed to function ids
 * before the scan. The coin table is passed in already resolved to a gold nugget.
 */
package net.alrinix.recipeitemsync.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.TestWorld;
import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class DatapackFunctionRecipeScannerTest {
    private static String when(String target, String... selectors) {
        StringBuilder command = new StringBuilder("execute");
        for (String selector : selectors) {
            command.append(" if entity @e[type=item,").append(selector).append(']');
        }
        return command.append(" run function test:").append(target).append('\n').toString();
    }

    @Test
    void skipsAmbiguousUnresolvedAndOversizedMappingsWithDiagnostics(@TempDir Path dir) {
        String emerald = "nbt={Item:{id:\"minecraft:emerald\"}}";
        String diamond = "nbt={Item:{id:\"minecraft:diamond\"}}";
        Map<String, String> files = new LinkedHashMap<>();
        // good is triggered twice by the same emerald, which still counts as one mapping.
        // ambiguous is reached from emerald and from diamond. unresolved adds a tag selector that
        // names no item. oversized needs 13 emeralds, one more than the display limit.
        files.put("function/triggers.mcfunction", when("good", emerald) + when("good", emerald)
                + when("ambiguous", emerald) + when("ambiguous", diamond) + when("ambiguous", emerald)
                + when("unresolved", emerald, "tag=no_such_item")
                + when("oversized", Collections.nCopies(13, emerald).toArray(String[]::new)));
        // Every target body is the same loot spawn from test:coin, so only the trigger lines tell
        // the four cases apart.
        for (String target : List.of("good", "ambiguous", "unresolved", "oversized")) {
            files.put("function/" + target + ".mcfunction", "loot spawn ~ ~ ~ loot test:coin\n");
        }
        Map<Identifier, Resource> functions = new LinkedHashMap<>();
        // Resources come back keyed as function/<name>.mcfunction. The regex strips the folder and
        // the extension so that test:good is the same id the trigger line calls.
        new ResourceManager(TestWorld.write(dir, files).resolve("datapacks"))
                .listResources("function", id -> true)
                .forEach((file, resource) -> functions.put(Identifier.fromNamespaceAndPath(file.getNamespace(),
                        file.getPath().replaceAll("^function/|\\.mcfunction$", "")), resource));
        List<String> diagnostics = new ArrayList<>();

        List<VirtualRecipeDefinition> recipes = DatapackFunctionRecipeScanner.collect(functions,
                Map.of(Identifier.parse("test:coin"), List.of(new ItemStack(Items.GOLD_NUGGET))), Map.of(), diagnostics);

        assertEquals(1, recipes.size());
        VirtualRecipeDefinition good = recipes.getFirst();
        assertEquals("test:good", good.recipeId().toString());
        assertEquals(Items.EMERALD, good.displayInputs().getFirst().getItem());
        assertEquals(Items.GOLD_NUGGET, good.outputs().getFirst().getItem());
        // The messages follow the order in which the targets first appear in triggers.mcfunction.
        // good, whose two trigger lines are identical, produces no message.
        assertEquals(List.of(
                "function recipe test:ambiguous skipped: multiple incompatible input/output mappings",
                "function recipe test:unresolved skipped: unresolved item selector(s) type=item,tag=no_such_item",
                "function recipe test:oversized skipped: 13 inputs exceed the safe display limit of 12"), diagnostics);
    }
}
