/*
 * Holds the data pack every job test loads and writes it to disk before the host starts. write can
 * be called more than once on the same root: it only adds or overwrites files and never deletes
 * any, so a test can drop in extra files before start writes the shared ones.
 */
package net.alrinix.recipeitemsync;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * The one data pack the tests share: each kind of content the mod reads, in namespace "test".
 */
public final class TestWorld {
    /**
     * Keys are paths under data/test, and values are file text. The map keeps insertion order, so
     * files are written in the order listed.
     */
    public static final Map<String, String> PACK = new LinkedHashMap<>();

    static {
        // A shaped recipe under the current "recipe" folder whose result has a custom name and
        // float model data 7.
        PACK.put("recipe/gem_sword.json", """
                {"type": "minecraft:crafting_shaped", "pattern": ["E", "E", "S"], "key": {"E": "minecraft:emerald", "S": "minecraft:stick"},
                 "result": {"id": "minecraft:diamond_sword", "components": {"minecraft:custom_name": "Gem Sword", "minecraft:custom_model_data": {"floats": [7]}}}}""");
        // The older "recipes" folder and the older "item" result key, with a "#" tag ingredient.
        PACK.put("recipes/old_shaped.json", """
                {"type": "minecraft:crafting_shaped", "pattern": ["AB", "C"], "key": {"A": "minecraft:string", "B": "#minecraft:planks", "C": "minecraft:emerald"},
                 "result": {"item": "minecraft:emerald", "components": {"minecraft:custom_name": "Charm"}}}""");
        // An unnamed result with no components, also in the older folder.
        PACK.put("recipes/old_shapeless.json", """
                {"type": "minecraft:crafting_shapeless", "ingredients": ["minecraft:apple", "minecraft:sugar"], "result": {"id": "minecraft:golden_apple"}}""");
        // One pool, one entry: a gold nugget named "Coin", which the collector turns into a
        // virtual loot item.
        PACK.put("loot_table/relics/coin.json", """
                {"pools": [{"rolls": 1, "entries": [{"type": "minecraft:item", "name": "minecraft:gold_nugget",
                  "functions": [{"function": "minecraft:set_components", "components": {"minecraft:custom_name": "Coin"}}]}]}]}""");
        // A 0.25 random-chance pool that pulls in the coin table, which gives the loot-reference
        // recipe.
        PACK.put("loot_table/chests/vault.json", """
                {"pools": [{"rolls": 1, "conditions": [{"condition": "minecraft:random_chance", "chance": 0.25}],
                  "entries": [{"type": "minecraft:loot_table", "value": "test:relics/coin"}]}]}""");
        // Runs the craft function when an emerald item entity exists; that function spawns the
        // coin loot.
        PACK.put("function/altar/tick.mcfunction",
                "execute if entity @e[type=item,nbt={Item:{id:\"minecraft:emerald\"}}] run function test:altar/craft\n");
        PACK.put("function/altar/craft.mcfunction", "loot spawn ~ ~ ~ loot test:relics/coin\n");
        PACK.put("recipe_item_sync/variants/ruby.json", """
                {"id": "test:ruby", "base_item": "minecraft:redstone", "custom_model_data": 3, "display_name": "Ruby"}""");
        // A variant with only an id, used to check that incomplete definitions do not load.
        PACK.put("recipe_item_sync/variants/broken.json", "{\"id\": \"test:broken\"}");
    }

    private TestWorld() {
    }

    /** Writes the files under root/datapacks/test/data/test/ and returns root. */
    public static Path write(Path root, Map<String, String> files) {
        try {
            Path pack = root.resolve("datapacks/test");
            Files.createDirectories(pack);
            // The pack metadata is written on every call, so calling write again simply overwrites
            // it.
            Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\": {\"description\": \"test\", \"pack_format\": 61}}");
            for (Map.Entry<String, String> file : files.entrySet()) {
                // Every key resolves under data/test, so all content lands in namespace "test".
                Path target = pack.resolve("data/test").resolve(file.getKey());
                Files.createDirectories(target.getParent());
                Files.writeString(target, file.getValue());
            }
            return root;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Starts the mod on the host with the shared pack: world in dir/world, game folder dir/game. */
    public static StandInLauncher start(Path dir, Dist dist) {
        // The world pack is written first, then the host starts with dir/game as its game folder.
        return StandInLauncher.start(dir.resolve("game"), write(dir.resolve("world"), PACK), dist);
    }
}
