/*
 * Starts a client host with the shared pack and follows a single join through the sync exchange.
 * It then checks that quitting clears every piece of client-side state.
 */
package net.alrinix.recipeitemsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.client.ClientItemCache;
import net.alrinix.recipeitemsync.client.ClientSyncSession;
import net.alrinix.recipeitemsync.client.VirtualItemIndex;
import net.alrinix.recipeitemsync.server.SnapshotSyncManager;
import net.alrinix.recipeitemsync.util.VirtualItemRegistry;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sync to a joining player, and client logout clearing the client's state. */
class ClientSyncJobTest {
    @Test
    void joiningClientGetsAppliesAndAcknowledgesTheSnapshotThenLogoutClearsIt(@TempDir Path dir) {
        StandInLauncher host = TestWorld.start(dir, Dist.CLIENT);
        // Nothing may be sent during the first 19 ticks, while all four packets must have gone out
        // by tick 24.
        host.runTicks(19);
        assertTrue(PacketDistributor.packetLog().isEmpty());
        host.runTicks(5);

        List<String> log = PacketDistributor.packetLog();
        // Each log line's third space-separated token is the payload id; the order is metadata,
        // snapshot, request, then ack.
        assertEquals(List.of("recipeitemsync:snapshot_metadata_v2", "recipeitemsync:snapshot_v3",
                "recipeitemsync:snapshot_request_v2", "recipeitemsync:snapshot_ack_v2"),
                log.stream().map(line -> line.split(" ")[2]).toList());
        assertEquals(SnapshotSyncManager.currentSnapshot().contentHash(), ClientSyncSession.appliedSnapshot().contentHash());
        String status = SnapshotSyncManager.status(host.server()).getString();
        // No player is still pending and the local player holds one valid ack at revision 1.
        assertTrue(status.contains("pending=0 validAck=1") && status.contains("- Dev: ACK rev=1"), status);
        // Both virtual ids from the shared pack are tracked: the loot coin and the sword found by
        // its model data. They are sorted because tracking order is not fixed.
        assertEquals(List.of("ris:loot/test/relics/coin", "ris:test/gem_sword/cmd"), VirtualItemIndex.trackedVirtualIds().stream().sorted().toList());

        host.quit();
        // Quitting empties the applied snapshot, the tracked ids, the item registry and the cached
        // stacks.
        assertNull(ClientSyncSession.appliedSnapshot());
        assertTrue(VirtualItemIndex.trackedVirtualIds().isEmpty());
        assertTrue(VirtualItemRegistry.allVirtualIds().isEmpty());
        assertTrue(ClientItemCache.getCachedStacks().isEmpty());
    }
}
