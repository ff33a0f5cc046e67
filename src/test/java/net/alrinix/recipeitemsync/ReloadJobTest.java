/*
 * Checks that /reload schedules a resync without changing the revision when content stays the
 * same. It then edits the coin loot table and adds a recipe, and expects revision 2 to be
 * acknowledged and shown in EMI.
 */
package net.alrinix.recipeitemsync;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.emi.emi.runtime.StandInEmi;
import net.alrinix.recipeitemsync.server.SnapshotSyncManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;

/** A datapack reload resyncs every player; only changed content bumps the revision. */
class ReloadJobTest {
    @Test
    void reloadKeepsTheRevisionForUnchangedContentAndBumpsItOnChange(@TempDir Path dir) throws Exception {
        StandInLauncher host = TestWorld.start(dir, Dist.CLIENT);
        host.runTicks(30);
        // Taken after the first sync, for comparison once the unchanged reload has run.
        String hash = SnapshotSyncManager.currentSnapshot().contentHash();

        host.runLine("/reload");
        // Still snapshot 1, and the status shows the hash's first 12 characters unchanged.
        assertTrue(status(host).startsWith("Recipe Item Sync v2 snapshot 1 hash=" + hash.substring(0, 12)), status(host));
        // The one connected player is scheduled again even though nothing changed.
        assertTrue(status(host).contains("pending=1"), status(host));
        host.runTicks(30);
        // The variant rebuild of an unchanged reload leaves the snapshot's items in the viewers.
        assertTrue(StandInEmi.report().contains("  1 minecraft:gold_nugget \"Coin\""), StandInEmi.report().toString());

        Path coin = dir.resolve("world/datapacks/test/data/test/loot_table/relics/coin.json");
        // Renaming the coin changes its stack components, and with them the content hash.
        Files.writeString(coin, Files.readString(coin).replace("\"Coin\"", "\"Old Coin\""));
        // A new named pickaxe recipe, which gives a new virtual item.
        Files.writeString(dir.resolve("world/datapacks/test/data/test/recipe/storm_pick.json"), """
                {"type": "minecraft:crafting_shapeless", "ingredients": ["minecraft:iron_ingot", "minecraft:feather"],
                 "result": {"id": "minecraft:iron_pickaxe", "components": {"minecraft:custom_name": "Storm Pick", "minecraft:custom_data": {"storm": 1}}}}""");
        host.runLine("/reload");
        host.runTicks(30);
        // The changed hash raises the revision to 2, and the local player acknowledges it.
        assertTrue(status(host).startsWith("Recipe Item Sync v2 snapshot 2 "), status(host));
        assertTrue(status(host).contains("- Dev: ACK rev=2"), status(host));
        // A virtual item new in this revision reaches EMI too, not only JEI and REI.
        assertTrue(StandInEmi.report().contains("  1 minecraft:iron_pickaxe \"Storm Pick\""), StandInEmi.report().toString());
    }

    private static String status(StandInLauncher host) {
        return SnapshotSyncManager.status(host.server()).getString();
    }
}
