/*
 * Toggles the shared e4mc test session between joins. A player joining while the state is
 * "STARTED" gets no push, while one joining after it becomes "STOPPED" gets metadata.
 */
package net.alrinix.recipeitemsync;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import link.e4mc.E4mcClient;
import net.alrinix.recipeitemsync.server.SnapshotSyncManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;

/** While an e4mc session shares the integrated server, joining players get no push. */
class SharingCheckTest {
    @Test
    void activeSharingSessionSkipsThePushAndAStoppedOneDoesNot(@TempDir Path dir) {
        StandInLauncher host = TestWorld.start(dir, Dist.CLIENT);
        // The state is read when each player joins, so changing it between the two joins splits
        // the outcome.
        E4mcClient.session = new E4mcClient.Session("STARTED");
        host.join("Alex");
        E4mcClient.session.state = "STOPPED";
        host.join("Bob");

        String status = SnapshotSyncManager.status(host.server()).getString();
        assertTrue(status.contains("- Alex: no valid ACK") && status.contains("- Bob: pending metadata"), status);
    }
}
