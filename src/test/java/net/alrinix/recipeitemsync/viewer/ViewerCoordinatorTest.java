/*
 * Checks the order and status of the reports from ViewerCoordinator.applySnapshot. The known
 * viewers come first in the fixed order jei, rei, emi, and any other registered bridge follows,
 * sorted by id. A bridge that throws is reported as a retryable failure, with the exception in its
 * message.
 */
package net.alrinix.recipeitemsync.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

class ViewerCoordinatorTest {
    /**
     * An empty snapshot is enough, since only the reports are checked.
     */
    private static final VirtualContentSnapshot SNAPSHOT = VirtualContentSnapshot.empty(UUID.randomUUID(), 1, "h");

    private static List<String> statuses(List<ViewerApplyReport> reports) {
        return reports.stream().map(r -> r.viewerId() + "=" + r.status()).toList();
    }

    @Test
    void knownViewersReportInOrderThenOtherBridgesSorted() {
        // The first apply runs before any bridge is registered, so the order of these steps
        // matters.
        FMLEnvironment.setDist(Dist.CLIENT);
        // All three viewers are installed on the host; without a bridge each is waiting for its runtime.
        assertEquals(List.of("jei=WAITING_FOR_RUNTIME", "rei=WAITING_FOR_RUNTIME", "emi=WAITING_FOR_RUNTIME"),
                statuses(ViewerCoordinator.applySnapshot(SNAPSHOT)));

        FakeBridge rei = new FakeBridge("rei");
        rei.status = null;
        ViewerCoordinator.registerBridge(new FakeBridge("yak"));
        ViewerCoordinator.registerBridge(new FakeBridge("alpha"));
        ViewerCoordinator.registerBridge(new FakeBridge("jei"));
        ViewerCoordinator.registerBridge(rei);
        // yak and alpha are registered before jei, yet the known ids come first and the rest are
        // sorted alphabetically. emi still has no bridge and keeps waiting.
        List<ViewerApplyReport> reports = ViewerCoordinator.applySnapshot(SNAPSHOT);
        assertEquals(List.of("jei=APPLIED", "rei=FAILED_RETRYABLE", "emi=WAITING_FOR_RUNTIME", "alpha=APPLIED", "yak=APPLIED"),
                statuses(reports));
        // The message is the exception's simple class name, a colon, and its message.
        assertEquals("IllegalStateException: broken rei", reports.get(1).message());
    }
}
