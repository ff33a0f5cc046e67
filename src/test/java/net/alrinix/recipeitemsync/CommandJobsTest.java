/*
 * Runs the operator commands against one host started once for the class. The tests are ordered
 * because they share state: give fills inventory slots, and resync joins a second player that
 * stays for the rest of the run. Each command is typed as a chat line, and the lines it prints are
 * returned for matching.
 */
package net.alrinix.recipeitemsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;

/** The /recipeitemsync commands, typed by the local operator. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandJobsTest {
    @TempDir
    static Path dir;
    static StandInLauncher host;

    @BeforeAll
    static void start() {
        host = TestWorld.start(dir, Dist.CLIENT);
        // Thirty ticks let the first snapshot reach the local player and be acknowledged before
        // any command runs.
        host.runTicks(30);
    }

    @Test
    @Order(1)
    void statusAndClientStatusShowTheSnapshotAndTheAck() {
        for (String command : List.of("status", "clientstatus")) {
            List<String> lines = host.runLine("/recipeitemsync " + command);
            // Both commands print the same snapshot summary first and the local player's ack line
            // second.
            assertTrue(lines.getFirst().contains("snapshot 1 hash=") && lines.getFirst().contains("items=2 recipes=4"), lines.toString());
            assertTrue(lines.get(1).startsWith("- Dev: ACK rev=1"), lines.toString());
        }
    }

    @Test
    @Order(2)
    void dumpWritesTheSnapshotFile() throws Exception {
        // The dump file is named after the snapshot revision and written under the game folder's
        // recipeitemsync-dumps directory.
        assertEquals(List.of("[Dev] Wrote Recipe Item Sync diagnostic dump: snapshot-1.txt"), host.runLine("/recipeitemsync dump"));
        List<String> dump = Files.readAllLines(dir.resolve("game/recipeitemsync-dumps/snapshot-1.txt"));
        assertTrue(dump.contains("revision=1"));
        assertTrue(dump.contains("- ris:loot/test/relics/coin base=minecraft:gold_nugget source=test:relics/coin"));
        // The loot reference recipe's output line names its base item first and ends with the loot
        // table it came from.
        assertTrue(dump.stream().anyMatch(line -> line.startsWith("  output[0]=count=1 base=minecraft:gold_nugget")
                && line.endsWith("sourceLootTable=test:relics/coin")));
    }

    @Test
    @Order(3)
    void giveHandsOverTheVirtualItemAndFailsOnUnknownIdsAndTheConsole() {
        // Completions for the id argument are exactly the two virtual ids, sorted because their
        // order is not fixed.
        assertEquals(List.of("ris:loot/test/relics/coin", "ris:test/gem_sword/cmd"), host.runLine("suggest /recipeitemsync give ").stream().sorted().toList());
        host.runLine("/recipeitemsync give ris:loot/test/relics/coin");
        // The given stack lands in the first hotbar slot and keeps its virtual id.
        ItemStack given = host.localPlayer().getInventory().getItem(0);
        assertEquals("ris:loot/test/relics/coin", VirtualItemUtil.getVirtualId(given));

        assertPrinted(host.runLine("/recipeitemsync give ris:nothing"), "Unknown virtual id: ris:nothing");
        // Run from the server's own command source rather than a player, so no one receives the
        // sword and slot 1 stays empty.
        host.server().getCommands().performPrefixedCommand(host.server().createCommandSourceStack(), "/recipeitemsync give ris:test/gem_sword/cmd");
        assertTrue(host.localPlayer().getInventory().getItem(1).isEmpty());
    }

    @Test
    @Order(4)
    void resyncSchedulesAllOrTheSelectedPlayersAndFailsOnNobody() {
        // With a second player online, "all" schedules two players.
        host.join("Alex");
        assertPrinted(host.runLine("/recipeitemsync resync all"), "Scheduled Recipe Item Sync resync for all players.");
        assertTrue(host.runLine("/recipeitemsync status").getFirst().contains("pending=2"));
        host.runTicks(30);
        assertPrinted(host.runLine("/recipeitemsync resync Dev"), "for 1 player(s).");
        assertTrue(host.runLine("/recipeitemsync status").getFirst().contains("pending=2"));
        // A name that matches no online player is reported as an error instead of scheduling
        // nothing.
        assertPrinted(host.runLine("/recipeitemsync resync Nobody"), "No player was found");
    }

    private static void assertPrinted(List<String> lines, String text) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), lines.toString());
    }
}
