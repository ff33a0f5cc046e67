/*
 * Runs one dedicated-server world for the whole class and drives SnapshotSyncManager directly with
 * joins, requests and acks. Outgoing traffic is read from PacketDistributor.packetLog() and
 * per-player state from status. Each test joins its own named players, so the shared log and
 * manager state can be told apart by name. The tests pin down the metadata retry schedule for a
 * silent player, the replies to stale and current snapshot requests, how each kind of rejected ack
 * is recorded and restarts the retries, and the text dump of function crafting recipes.
 */
package net.alrinix.recipeitemsync.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.TestWorld;
import net.alrinix.recipeitemsync.network.SnapshotAckPayload;
import net.alrinix.recipeitemsync.network.SnapshotRequestPayload;
import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

/** Players joined here have no client, so every packet to them is only logged. */
class SnapshotSyncManagerTest {
    @TempDir
    static Path dir;
    static StandInLauncher host;
    /**
     * The snapshot is captured once after start; requests and acks are built to match it or to
     * differ from it in its session, revision or hash.
     */
    static VirtualContentSnapshot current;

    @BeforeAll
    static void start() {
        host = TestWorld.start(dir, Dist.DEDICATED_SERVER);
        current = SnapshotSyncManager.currentSnapshot();
    }

    /**
     * Log lines begin with "S->C <player> ". A null player matches outgoing lines for every
     * player, and the payload text may appear anywhere in the line.
     */
    private static List<String> toClient(String player, String payload) {
        return PacketDistributor.packetLog().stream()
                .filter(line -> line.startsWith("S->C " + (player == null ? "" : player + " ")) && line.contains(payload)).toList();
    }

    /** Runs n ticks; per player, the ticks (1..n) on which metadata was sent to it. */
    private static Map<String, List<Integer>> metadataTicks(int n) {
        // The metadata lines are counted before each tick, and only the lines added by that tick
        // are attributed to it, so earlier sends, including those from other tests, are not
        // counted again.
        Map<String, List<Integer>> ticks = new HashMap<>();
        for (int tick = 1; tick <= n; tick++) {
            int seen = toClient(null, "snapshot_metadata").size();
            host.runTicks(1);
            List<String> all = toClient(null, "snapshot_metadata");
            for (String line : all.subList(seen, all.size())) {
                // The second space-separated token of a log line is the player name.
                ticks.computeIfAbsent(line.split(" ")[1], key -> new ArrayList<>()).add(tick);
            }
        }
        return ticks;
    }

    private static String status(String player) {
        // status renders one line per player as "- name: state"; orElseThrow fails the test if the
        // player is not listed.
        return SnapshotSyncManager.status(host.server()).getString().lines()
                .filter(line -> line.startsWith("- " + player + ":")).findFirst().orElseThrow();
    }

    private static SnapshotAckPayload ack(UUID session, long revision, String hash, boolean accepted, ViewerApplyReport report,
            String message) {
        return new SnapshotAckPayload(session, revision, hash, accepted, List.of(report), message);
    }

    @Test
    void silentPlayerGetsMetadataFourTimesThenIsGivenUp() {
        host.join("Mute");
        assertEquals("- Mute: pending metadata", status("Mute"));
        // The first send comes 20 ticks after joining and then one every 80 ticks, four in all.
        // Running 400 ticks leaves room to show that no fifth send happens.
        assertEquals(List.of(20, 100, 180, 260), metadataTicks(400).get("Mute"));
        assertEquals("- Mute: no valid ACK", status("Mute"));
    }

    @Test
    void staleRequestGetsCurrentMetadataAndNeedsSnapshotFalseGetsNothing() {
        ServerPlayer asker = host.join("Asker");
        UUID session = current.sessionId();
        long revision = current.snapshotRevision();
        String hash = current.contentHash();
        // Each request differs from the current snapshot in exactly one field: the session, the
        // revision or the hash.
        List<SnapshotRequestPayload> stale = List.of(
                new SnapshotRequestPayload(UUID.randomUUID(), revision, hash, true, ""),
                new SnapshotRequestPayload(session, revision + 1, hash, true, ""),
                new SnapshotRequestPayload(session, revision, "old", true, ""));
        for (int i = 0; i < stale.size(); i++) {
            SnapshotSyncManager.handleSnapshotRequest(asker, stale.get(i));
            // Each stale request adds exactly one metadata packet, so after i+1 requests there are
            // i+1 packets.
            assertEquals(i + 1, toClient("Asker", "snapshot_metadata").size(), stale.get(i).toString());
        }
        // A request that matches the snapshot and does not ask for it gets no reply, so Asker's
        // total stays at the three metadata packets.
        SnapshotSyncManager.handleSnapshotRequest(asker, new SnapshotRequestPayload(session, revision, hash, false, hash));
        assertEquals(3, toClient("Asker", "").size());
    }

    @Test
    void rejectedAckIsRecordedAndRetriedFromAttemptOne() {
        UUID session = current.sessionId();
        long revision = current.snapshotRevision();
        String hash = current.contentHash();
        // Each ack below differs from an acceptable one in a single respect, named by its map key,
        // and that key is also the ack's message.
        ViewerApplyReport good = ViewerApplyReport.applied("jei", 1, 1, 1, 1, "ok");
        Map<String, SnapshotAckPayload> acks = new LinkedHashMap<>();
        acks.put("Session", ack(UUID.randomUUID(), revision, hash, true, good, "Session"));
        acks.put("Revision", ack(session, revision + 1, hash, true, good, "Revision"));
        acks.put("Hash", ack(session, revision, "old", true, good, "Hash"));
        // Changed report counts, a null status or a null viewer count as failures even when the
        // accepted flag is true.
        acks.put("Items", ack(session, revision, hash, true, ViewerApplyReport.applied("jei", 1, 2, 1, 1, ""), "Items"));
        acks.put("Recipes", ack(session, revision, hash, true, ViewerApplyReport.applied("jei", 1, 1, 1, 2, ""), "Recipes"));
        acks.put("Status", ack(session, revision, hash, true, new ViewerApplyReport("jei", true, null, 0, 0, 0, 0, ""), "Status"));
        acks.put("Viewer", ack(session, revision, hash, true, ViewerApplyReport.applied(null, 1, 1, 1, 1, ""), "Viewer"));
        acks.put("Refused", ack(session, revision, hash, false, good, "Refused"));
        // Each ack comes from a freshly joined player named after its key, so each key gets its
        // own status line.
        acks.forEach((name, ack) -> SnapshotSyncManager.handleAck(host.join(name), ack));

        // The rejected ack's message is stored as lastFailure, and the player goes back to pending
        // metadata.
        acks.keySet().forEach(name -> assertEquals("- " + name + ": pending metadata lastFailure=" + name, status(name)));
        // The failure replaces the join's schedule: the next send is 80 ticks away and counts as attempt 2 of 4.
        Map<String, List<Integer>> ticks = metadataTicks(400);
        // A silent player is sent metadata at ticks 20, 100, 180 and 260; here the sends fall at
        // 80, 160 and 240, three in all.
        acks.keySet().forEach(name -> assertEquals(List.of(80, 160, 240), ticks.get(name), name));
    }

    @Test
    void functionRecipeOutputsResolveOnlyToSnapshotItems() {
        // The dump lists each function crafting recipe with its inputs and outputs. An output is
        // linked to a source loot table only when its virtual id names an item in the snapshot.
        String resolved = SnapshotSyncManager.describeFunctionRecipes(current);
        assertTrue(resolved.contains("  input[0]=count=1 base=minecraft:emerald "), resolved);
        // The altar's coin output shows its virtual id and source table test:relics/coin, and the
        // shaped recipe is absent because it is not a function recipe.
        assertTrue(resolved.contains("virtualId=ris:loot/test/relics/coin ") && resolved.endsWith(" sourceLootTable=test:relics/coin\n"), resolved);
        assertFalse(resolved.contains("test:old_shaped"), resolved);

        // This recipe has an empty slot list and a plain stick output with no virtual id.
        VirtualRecipeDefinition plain = new VirtualRecipeDefinition(Identifier.fromNamespaceAndPath("test", "plain"),
                "recipeitemsync:function_crafting", List.of(Ingredient.of(Items.STICK)), List.of(),
                List.of(new ItemStack(Items.STICK)), false, 0, 0, "test", "test");
        List<VirtualRecipeDefinition> recipes = new ArrayList<>(current.virtualRecipes());
        recipes.add(plain);
        // The recipes stay the same but the item list is emptied, so the altar's coin output can
        // no longer be resolved either.
        String unresolved = SnapshotSyncManager.describeFunctionRecipes(new VirtualContentSnapshot(current.protocolVersion(),
                current.sessionId(), current.snapshotRevision(), current.contentHash(), 0, List.of(), recipes, List.of()));
        // Split with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
        // the number of unresolved sources: the altar coin and the plain stick.
        assertEquals(2, unresolved.split("sourceLootTable=<unresolved>", -1).length - 1, unresolved);
        assertTrue(unresolved.contains("- recipe=test:plain resolution=test provenance=test\n  inputs=unresolved_display_stacks\n"
                + "  output[0]=count=1 base=minecraft:stick virtualId=<none> "), unresolved);
        // An empty snapshot prints only "(none)".
        assertEquals("(none)\n", SnapshotSyncManager.describeFunctionRecipes(VirtualContentSnapshot.empty(UUID.randomUUID(), 0, "e")));
    }
}
