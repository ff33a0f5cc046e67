/*
 * Starts one test server over a datapack of small loot tables and checks two scans of it.
 * collectReferences gives the chance that rolling one table reaches another, and collect lists
 * item entries, marking a stack deterministic only when a roll surely yields it. The temp
 * directory and server are static and shared by both tests, so start must run first, which
 * @BeforeAll ensures.
 */
package net.alrinix.recipeitemsync.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.TestWorld;
import net.alrinix.recipeitemsync.util.DatapackLootTableScanner.ScannedLootItem;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;

class DatapackLootTableScannerTest {
    @TempDir
    static Path dir;
    static MinecraftServer server;

    /**
     * One pool rolled once over the given entries, joined into a JSON array.
     */
    private static String table(String... entries) {
        return "{\"pools\": [{\"rolls\": 1, \"entries\": [" + String.join(", ", entries) + "]}]}";
    }

    private static String ref(String target, String extra) {
        return "{\"type\": \"minecraft:loot_table\", \"value\": \"test:" + target + "\"" + extra + "}";
    }

    private static String item(String name, String extra) {
        return "{\"type\": \"minecraft:item\", \"name\": \"minecraft:" + name + "\"" + extra + "}";
    }

    @BeforeAll
    static void start() {
        // A pool that runs only on a 0.5 random_chance and then rolls into table c; two_pools
        // holds two of these.
        String half = "{\"rolls\": 1, \"conditions\": [{\"condition\": \"minecraft:random_chance\", \"chance\": 0.5}], \"entries\": [" + ref("c", "") + "]}";
        server = new MinecraftServer(TestWorld.write(dir, Map.of(
                "loot_table/weighted.json", table(ref("a", ", \"weight\": 3"), ref("b", "")),
                "loot_table/two_pools.json", "{\"pools\": [" + half + ", " + half + "]}",
                "loot_table/functions.json", table(ref("a", ", \"functions\": [{\"function\": \"minecraft:set_count\", \"count\": 2}]")),
                "loot_table/chain_a.json", table(ref("chain_b", "")),
                "loot_table/chain_b.json", table(ref("chain_c", "")),
                // set_count beyond the stack size: only the rolled stack is clamped to 16.
                "loot_table/fixed.json", table(item("ender_pearl", ", \"functions\": [{\"function\": \"minecraft:set_count\", \"count\": 40}]")),
                "loot_table/either.json", table(item("apple", ""), item("bread", "")),
                // One entry, so it looks fixed, but with weight 0 a roll yields nothing.
                "loot_table/unrollable.json", table(item("coal", ", \"weight\": 0")))), false);
        server.start();
    }

    @Test
    void referenceChances() {
        List<String> diagnostics = new ArrayList<>();
        Map<String, Double> chances = DatapackLootTableScanner.collectReferences(server, diagnostics).stream()
                .collect(Collectors.toMap(ref -> ref.sourceLootTableId().getPath() + ">" + ref.targetLootTableId().getPath(),
                        DatapackLootTableScanner.ScannedLootReference::chance));

        // The weights are 3 for a and the default 1 for b, so a is reached with 3/4 = 0.75 and b
        // with 1/4 = 0.25.
        assertEquals(0.25, chances.get("weighted>b"), 1e-9);
        assertEquals(0.75, chances.get("weighted>a"), 1e-9);
        // Each of the two pools reaches c with 0.5, so c is reached with 1 - 0.5 * 0.5 = 0.75.
        assertEquals(0.75, chances.get("two_pools>c"), 1e-9);
        // An entry carrying item functions is expected to report NaN rather than a chance.
        assertTrue(chances.get("functions>a").isNaN());
        assertEquals(1.0, chances.get("chain_a>chain_b"), 1e-9);
        // chain_a reaches chain_c only through chain_b, and this indirect reference is listed with
        // NaN, while the direct links are 1.0.
        assertTrue(chances.get("chain_a>chain_c").isNaN());
        assertEquals(1.0, chances.get("chain_b>chain_c"), 1e-9);
        // The 7 references are weighted>a, weighted>b, two_pools>c, functions>a, chain_a>chain_b,
        // chain_a>chain_c and chain_b>chain_c. The item-only tables add none.
        assertEquals(7, chances.size());
        assertEquals(List.of(), diagnostics);
    }

    @Test
    void itemsMaterializedOnlyWhenDeterministic() {
        List<String> diagnostics = new ArrayList<>();
        Map<String, List<ScannedLootItem>> items = DatapackLootTableScanner.collect(server, diagnostics).stream()
                .collect(Collectors.groupingBy(item -> item.lootTableId().getPath()));

        ScannedLootItem fixed = items.get("fixed").getFirst();
        assertTrue(fixed.deterministicOutput());
        assertEquals(Items.ENDER_PEARL, fixed.stack().getItem());
        assertEquals(16, fixed.stack().getCount());
        // Each of either's two entries yields an item, listed in entry order, and neither is
        // deterministic because a roll picks just one.
        assertEquals(List.of(Items.APPLE, Items.BREAD), items.get("either").stream().map(item -> item.stack().getItem()).toList());
        assertFalse(items.get("either").getFirst().deterministicOutput());
        assertFalse(items.get("unrollable").getFirst().deterministicOutput());
        // Only unrollable produces a diagnostic, because materializing its weight-0 entry gives no
        // item.
        assertEquals(List.of("loot output resolution failed for test:unrollable: vanilla materialization returned no item"), diagnostics);
        // Only fixed, either and unrollable hold item entries; the other tables contain only
        // loot_table references.
        assertEquals(3, items.size());
    }
}
