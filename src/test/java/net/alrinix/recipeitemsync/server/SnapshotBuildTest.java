/*
 * Starts a dedicated server world over a temporary directory and checks the snapshot that
 * SnapshotSyncManager builds at start from data packs and config. The server config allows the
 * test and loot namespaces and lists two manual items, one of them outside those namespaces. The
 * test checks item and recipe definitions keyed by stable id and recipe id, their provenance and
 * validation status, and the form of the content hash. Finally it checks that an operator's give
 * command hands out a snapshot item.
 */
package net.alrinix.recipeitemsync.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.TestWorld;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.alrinix.recipeitemsync.sync.VirtualItemDefinition;
import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;

/** The server builds its snapshot from the world's data packs when it has started (a dedicated server). */
class SnapshotBuildTest {
    @Test
    void serverStartBuildsEveryKindOfItemAndRecipeForGive(@TempDir Path dir) throws Exception {
        // The server config must be on disk before the world starts, because the snapshot is built
        // during start.
        Path serverConfig = dir.resolve("game/config/recipeitemsync/server/recipeitemsync.json");
        Files.createDirectories(serverConfig.getParent());
        Files.writeString(serverConfig, """
                {"namespaces": ["test", "loot"], "manualVirtualItems": [{"virtualId": "test:badge", "hostItem": "minecraft:paper"},
                 {"virtualId": "other:pin", "hostItem": "minecraft:paper"}]}""");
        // The sibling of the server file's parent resolves to recipeitemsync/recipeitemsync.json;
        // it holds an empty object.
        Files.writeString(serverConfig.resolveSibling("../recipeitemsync.json"), "{}");
        StandInLauncher host = TestWorld.start(dir, Dist.DEDICATED_SERVER);
        VirtualContentSnapshot snapshot = SnapshotSyncManager.currentSnapshot();
        // Collectors.toMap throws on a duplicate key, so building these maps also asserts that
        // stable ids and recipe ids are unique within the snapshot.
        Map<String, VirtualItemDefinition> items = snapshot.virtualItems().stream()
                .collect(Collectors.toMap(VirtualItemDefinition::stableVirtualId, Function.identity()));
        Map<String, VirtualRecipeDefinition> recipes = snapshot.virtualRecipes().stream()
                .collect(Collectors.toMap(recipe -> recipe.recipeId().toString(), Function.identity()));

        assertEquals(1, snapshot.snapshotRevision());
        assertEquals("recipe_manager", items.get("ris:test/gem_sword/cmd").provenance());
        assertEquals("config", items.get("test:badge").provenance());
        // The three items are the recipe-manager sword, the config badge and the loot coin.
        assertEquals(3, items.size());
        // A loot item's id is formed under ris:loot/ from its table's namespace and path, so
        // test:relics/coin becomes ris:loot/test/relics/coin.
        VirtualItemDefinition coin = items.get("ris:loot/test/relics/coin");
        assertEquals("test:relics/coin", coin.sourceRecipeId().toString());
        assertEquals("Coin", coin.stack().getHoverName().getString());

        VirtualRecipeDefinition shaped = recipes.get("test:old_shaped");
        assertEquals("minecraft:crafting_shaped", shaped.recipeType());
        assertEquals(List.of(0, 1, 2, -1), shaped.inputSlots());
        assertEquals("minecraft:crafting_shapeless", recipes.get("test:old_shapeless").recipeType());

        // The loot recipe id joins the referencing table test:chests/vault with the referenced
        // table test:relics/coin under recipeitemsync:loot/. Its 0.25 chance is carried as
        // exact_chance:0.25.
        VirtualRecipeDefinition loot = recipes.get("recipeitemsync:loot/test/chests/vault/test/relics/coin");
        assertEquals("loot_table_reference:test:chests/vault", loot.provenance());
        assertEquals("exact_chance:0.25", loot.validationStatus());

        VirtualRecipeDefinition function = recipes.get("test:altar/craft");
        assertEquals("recipeitemsync:function_crafting", function.recipeType());
        assertEquals("ris:loot/test/relics/coin", VirtualItemUtil.getVirtualId(function.outputs().getFirst()));
        // The hash is 64 lower-case hex characters.
        assertTrue(snapshot.contentHash().matches("[0-9a-f]{64}"));

        // On a dedicated server the give command reads the snapshot's items too.
        ServerPlayer player = host.join("Alex");
        // Making the player an operator lets it run the give command, and the coin is expected in
        // inventory slot 0.
        host.server().getPlayerList().op(player.getGameProfile());
        host.server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/recipeitemsync give ris:loot/test/relics/coin");
        assertEquals("ris:loot/test/relics/coin", VirtualItemUtil.getVirtualId(player.getInventory().getItem(0)));
    }
}
